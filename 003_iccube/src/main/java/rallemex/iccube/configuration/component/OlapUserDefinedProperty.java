package rallemex.iccube.configuration.component;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * A named value of icCube.xml that the other settings can refer to (${name}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapUserDefinedProperty {

    @XmlAttribute(name = "name", required = true)
    private String name;

    @XmlAttribute(name = "value", required = true)
    private String value;

    public OlapUserDefinedProperty() {
    }

    public OlapUserDefinedProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }
}
