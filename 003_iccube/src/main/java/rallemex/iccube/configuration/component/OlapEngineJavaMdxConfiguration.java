package rallemex.iccube.configuration.component;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Whether MDX may call Java code (the "javaMdxConfiguration" element of icCube.xml).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapEngineJavaMdxConfiguration {

    @XmlAttribute(name = "active", required = false)
    private boolean active;

    public boolean isActive() {
        return active;
    }
}
