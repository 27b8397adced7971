package rallemex.iccube.builder.model.impl;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.enums.OlapAttributeOrderByType;
import rallemex.iccube.enums.OlapMemberOrderKind;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * A member attribute of a level: its name, the column giving its value and how its values are
 * ordered.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderAttribute {

    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderAttribute.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty COLUMN = new CdReadWriteProperty(OlapBuilderAttribute.class, "column", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_KIND = new CdReadWriteProperty(OlapBuilderAttribute.class, "orderKind", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_BY_TYPE = new CdReadWriteProperty(OlapBuilderAttribute.class, "orderByType", CdProperty.Access.FIELD);
    public static final CdProperty NAME_IF_NULL = new CdReadWriteProperty(OlapBuilderAttribute.class, "nameIfNull", CdProperty.Access.FIELD);

    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "column")
    private OlapBuilderDataColumnRef column;

    @XmlElement(name = "orderKind")
    private OlapMemberOrderKind orderKind;

    @XmlElement(name = "orderByType")
    private OlapAttributeOrderByType orderByType;

    @XmlElement(name = "nameIfNull")
    private String nameIfNull;

    public OlapBuilderAttribute() {
    }

    public String getName() {
        return name;
    }

    public OlapBuilderDataColumnRef getColumnRef() {
        return column;
    }

    public OlapMemberOrderKind getOrderKind() {
        return orderKind;
    }

    public OlapAttributeOrderByType getOrderByType() {
        return orderByType;
    }

    public String getNameIfNull() {
        return nameIfNull;
    }
}
