package rallemex.iccube.configuration.component;

import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.runtime.OlapRuntime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.Nullable;

/**
 * The "userDefinedProperties" element of icCube.xml. Their values may use the system properties
 * and environment variables (${name}) and ${icCube.installDir}; the other settings may refer to
 * them (see resolve).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapUserDefinedProperties {

    @XmlElement(name = "property", required = false)
    private List<OlapUserDefinedProperty> properties = new ArrayList<>();

    /**
     * Names must be given and unique; values get their variables replaced.
     */
    public void validate(OlapRuntime runtime) throws OlapConfigurationException {
        final Set<String> names = new HashSet<>();
        for (OlapUserDefinedProperty property : getProperties()) {
            final String name = property.getName();
            if (name == null || name.isBlank()) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_MISSING, "userDefinedProperties/property@name");
            }
            if (!names.add(name)) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, "userDefinedProperties/property@name", name);
            }
            final String value = property.getValue() != null ? property.getValue() : "";
            property.setValue(CdConfigurationUtils.substVars(value.replace("${icCube.installDir}", runtime.getInstallDirectory().getAbsolutePath())));
        }
    }

    public List<OlapUserDefinedProperty> getProperties() {
        return properties != null ? properties : new ArrayList<>();
    }

    @Nullable
    public String getValue(String name) {
        for (OlapUserDefinedProperty property : getProperties()) {
            if (name.equals(property.getName())) {
                return property.getValue();
            }
        }
        return null;
    }

    /**
     * The value with each ${name} of a user-defined property replaced by its value.
     */
    public String resolve(String value) {
        String resolved = value;
        for (OlapUserDefinedProperty property : getProperties()) {
            if (property.getName() != null && property.getValue() != null) {
                resolved = resolved.replace("${" + property.getName() + "}", property.getValue());
            }
        }
        return resolved;
    }
}
