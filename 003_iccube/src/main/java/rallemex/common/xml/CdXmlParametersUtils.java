package rallemex.common.xml;

import rallemex.common.configuration.CdConfigurationUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Parameters of the values of the XML definitions.
 */
public class CdXmlParametersUtils {

    private CdXmlParametersUtils() {
    }

    /**
     * Replaces the ${name} parameters by the system property, else the environment variable of
     * that name; unknown parameters are left as they are.
     */
    @Nullable
    public static String replace(@Nullable String value) {
        return value != null ? CdConfigurationUtils.substVars(value) : null;
    }
}
