package rallemex.iccube.notification.definition;

import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * A transport service of icCube-notification.xml: its id, its class (an
 * OlapNotificationTransportService with a public no-arg constructor) and its properties (values
 * may use system properties and environment variables: ${name}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapNotificationTransportServiceDefinition {

    @XmlAttribute(name = "id", required = true)
    private String id;

    @XmlAttribute(name = "class", required = true)
    private String serviceClass;

    @XmlElement(name = "property", required = false)
    private List<Property> properties = new ArrayList<>();

    public void validate() throws OlapConfigurationException {
        if (id == null || id.isBlank()) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_MISSING, "transportService@id");
        }
        if (serviceClass == null || serviceClass.isBlank()) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_MISSING, "transportService@class");
        }
        id = id.trim();
        serviceClass = serviceClass.trim();
    }

    public String getId() {
        return id;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public Properties getProperties() {
        final Properties props = new Properties();
        if (properties != null) {
            for (Property property : properties) {
                props.setProperty(property.name, CdConfigurationUtils.substVars(property.value != null ? property.value : ""));
            }
        }
        return props;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class Property {

        @XmlAttribute(name = "name", required = true)
        String name;

        @XmlAttribute(name = "value", required = true)
        String value;
    }
}
