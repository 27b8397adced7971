package rallemex.iccube.builder.model.impl;

import rallemex.iccube.builder.model.def.IOlapBuilderScriptDef;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * The MDX script of a schema (functions, calculated members... created at load).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderScript implements IOlapBuilderScriptDef {

    private static final String DEFAULT_NAME = "Script";

    @XmlAttribute(name = "name")
    private String name;

    @XmlValue
    private String content;

    protected OlapBuilderScript() {
    }

    public OlapBuilderScript(String content) {
        this.content = content;
    }

    @Override
    public String getName() {
        return name != null ? name : DEFAULT_NAME;
    }

    public String getContent() {
        return content;
    }
}
