package rallemex.iccube.pub.common;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The configuration (name/value parameters) handed to a pluggable service (authentication, authorization).
 */
public interface IOlapServiceConfiguration {

    List<String> getConfigurationProperties();

    @Nullable
    Object getConfigurationProperty(String name);

    @Nullable
    default String getConfigurationStringProperty(final String name) throws OlapConfigurationException {
        return getConfigurationStringProperty(name, null);
    }

    default String getConfigurationStringProperty(final String name, @Nullable final String defaultValue) throws OlapConfigurationException {
        final Object value = getConfigurationProperty(name);
        if (value == null) {
            return defaultValue;
        }
        final String text = value.toString().trim();
        return text.isEmpty() ? defaultValue : text;
    }

    default boolean getConfigurationBooleanProperty(final String name, final boolean defaultValue) throws OlapConfigurationException {
        final String value = getConfigurationStringProperty(name, null);
        if (value == null) {
            return defaultValue;
        }
        if ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value)) {
            return false;
        }
        throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, name, value);
    }

    default int getConfigurationIntProperty(final String name, final int defaultValue) throws OlapConfigurationException {
        final String value = getConfigurationStringProperty(name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, name, value);
        }
    }
}
