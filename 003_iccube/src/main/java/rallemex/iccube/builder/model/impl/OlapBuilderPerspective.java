package rallemex.iccube.builder.model.impl;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderPerspectiveDef;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * A perspective: a view of a cube restricted by its (MDX) definition.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderPerspective implements IOlapBuilderPerspectiveDef {

    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderPerspective.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapBuilderPerspective.class, "description", CdProperty.Access.FIELD);
    public static final CdProperty IS_DEFAULT = new CdReadWriteProperty(OlapBuilderPerspective.class, "isDefault", CdProperty.Access.FIELD);
    public static final CdProperty CUBE = new CdReadWriteProperty(OlapBuilderPerspective.class, "cube", CdProperty.Access.FIELD);
    public static final CdProperty DEFINITION = new CdReadWriteProperty(OlapBuilderPerspective.class, "definition", CdProperty.Access.FIELD);

    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    @XmlElement(name = "isDefault")
    private boolean isDefault;

    @XmlElement(name = "cube")
    private String cube;

    @XmlElement(name = "definition")
    private String definition;

    public OlapBuilderPerspective() {
    }

    /**
     * The perspective the UI starts from: every cube member ("*").
     */
    public OlapBuilderPerspective setupForEmptyModel() {
        this.definition = "*";
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    public String getCube() {
        return cube;
    }

    public String getDefinition() {
        return definition;
    }
}
