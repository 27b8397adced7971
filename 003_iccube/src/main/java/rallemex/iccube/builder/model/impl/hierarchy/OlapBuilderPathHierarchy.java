package rallemex.iccube.builder.model.impl.hierarchy;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.goodies.headerdef.OlapBuilderPathHierarchyKeyNameStringUnmarshaller;
import rallemex.iccube.builder.model.def.IOlapBuilderPathHierarchyDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.enums.OlapMemberOrderByType;
import rallemex.iccube.enums.OlapMemberOrderKind;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A hierarchy read from one column holding the path of each member (e.g. "Europe/France/Paris"):
 * the path is split on the member separator, one level per part.
 */
@XmlRootElement(name = "pathHierarchy")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderPathHierarchy extends OlapBuilderBaseWithAllHierarchy implements IOlapBuilderPathHierarchyDef {

    public static final CdProperty PATH_COLUMN = new CdReadWriteProperty(OlapBuilderPathHierarchy.class, "pathColumn", CdProperty.Access.FIELD);
    public static final CdProperty MEMBER_SEPARATOR = new CdReadWriteProperty(OlapBuilderPathHierarchy.class, "memberSeparator", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_KIND = new CdReadWriteProperty(OlapBuilderPathHierarchy.class, "orderKind", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_MEMBERS_BY_TYPE = new CdReadWriteProperty(OlapBuilderPathHierarchy.class, "orderMembersByType", CdProperty.Access.FIELD);
    public static final CdProperty LEVEL_NAME_PATTERN = new CdReadWriteProperty(OlapBuilderPathHierarchy.class, "levelNamePattern", CdProperty.Access.FIELD);
    public static final CdProperty KEY_NAME_UNMARSHALLER = new CdReadWriteProperty(OlapBuilderPathHierarchy.class, "keyNameUnmarshaller", CdProperty.Access.FIELD);

    @XmlElement(name = "pathColumn")
    private OlapBuilderDataColumnRef pathColumn;

    @XmlElement(name = "memberSeparator")
    private String memberSeparator = "/";

    @XmlElement(name = "orderKind")
    private OlapMemberOrderKind orderKind;

    @XmlElement(name = "orderMembersByType")
    private OlapMemberOrderByType orderMembersByType;

    @XmlElement(name = "levelNamePattern")
    private String levelNamePattern;

    @XmlElement(name = "keyNameUnmarshaller")
    private OlapBuilderPathHierarchyKeyNameStringUnmarshaller keyNameUnmarshaller;

    public OlapBuilderPathHierarchy() {
    }

    @Override
    public OlapBuilderDataColumnRef getPathColumnRef() {
        return pathColumn;
    }

    public String getMemberSeparator() {
        return memberSeparator;
    }

    public OlapMemberOrderKind getOrderKind() {
        return orderKind;
    }

    public OlapMemberOrderByType getOrderMembersByType() {
        return orderMembersByType;
    }

    public String getLevelNamePattern() {
        return levelNamePattern;
    }

    public OlapBuilderPathHierarchyKeyNameStringUnmarshaller getKeyNameUnmarshaller() {
        return keyNameUnmarshaller;
    }
}
