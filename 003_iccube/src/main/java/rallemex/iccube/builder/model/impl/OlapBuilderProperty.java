package rallemex.iccube.builder.model.impl;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderPropertyDef;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * A member property of a level: its name and the column giving its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderProperty implements IOlapBuilderPropertyDef {

    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderProperty.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty COLUMN = new CdReadWriteProperty(OlapBuilderProperty.class, "column", CdProperty.Access.FIELD);

    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "column")
    private OlapBuilderDataColumnRef column;

    public OlapBuilderProperty() {
    }

    public OlapBuilderProperty(String name, IOlapBuilderDataColumnDef column) {
        this.name = name;
        this.column = new OlapBuilderDataColumnRef(column.getName());
    }

    @Override
    public String getName() {
        return name;
    }

    public OlapBuilderDataColumnRef getColumnRef() {
        return column;
    }

    @Override
    public String toString() {
        return name + "=" + column;
    }
}
