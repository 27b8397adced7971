package rallemex.iccube.builder.model.impl.dimension;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderMultiLevelHierarchy;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A dimension of multi-level hierarchies (levels built from columns).
 */
@XmlRootElement(name = "multiLevelDimension")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderMultiLevelDimension extends OlapBuilderTabularDataBasedDimension<OlapBuilderMultiLevelHierarchy> {

    public static final CdProperty IS_INDEXING_BY_RANGE = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "indexingByRange", CdProperty.Access.FIELD);
    public static final CdProperty INCLUDE_USED_COLUMN = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "includeUsedColumn", CdProperty.Access.FIELD);
    public static final CdProperty DYN_HIER_IS_COLUMN = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynHierIsColumn", CdProperty.Access.FIELD);
    public static final CdProperty DYN_HIER_NAME = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynHierName", CdProperty.Access.FIELD);
    public static final CdProperty DYN_HIER_CAPTION = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynHierCaption", CdProperty.Access.FIELD);
    public static final CdProperty DYN_HIER_LEVEL_NAME = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynHierLevelName", CdProperty.Access.FIELD);
    public static final CdProperty DYN_HIER_ALLMEMBER = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynHierAllMember", CdProperty.Access.FIELD);
    public static final CdProperty DYN_HIER_IS_KEY = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynHierIsKey", CdProperty.Access.FIELD);
    public static final CdProperty DYN_HIER_IS_ORDER_BY_NAME = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynHierIsOrderByName", CdProperty.Access.FIELD);
    public static final CdProperty DYN_HIER_IS_ORDER_DESC = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynHierIsOrderDesc", CdProperty.Access.FIELD);
    public static final CdProperty DYN_HIER_IS_ORDER = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynHierIsOrder", CdProperty.Access.FIELD);
    public static final CdProperty DYN_FOLDER = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynFolder", CdProperty.Access.FIELD);
    public static final CdProperty DYN_MISSING_ATTRIBUTE_NAME = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynMissingAttributeName", CdProperty.Access.FIELD);
    public static final CdProperty IS_PARENT_CHILD_HIERARCHY = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "isParentChildHierarchy", CdProperty.Access.FIELD);
    public static final CdProperty PARENT_CHILD_IS_KEY_COL = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "parentChildIsKeyCol", CdProperty.Access.FIELD);
    public static final CdProperty PARENT_CHILD_IS_ID_COL = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "parentChildIsIdCol", CdProperty.Access.FIELD);
    public static final CdProperty PARENT_CHILD_IS_PARENT_ID_COL = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "parentChildIsParentIdCol", CdProperty.Access.FIELD);
    public static final CdProperty DYN_ADD_ALL_MEMBER_TO_PARENT_CHILD = new CdReadWriteProperty(OlapBuilderMultiLevelDimension.class, "dynAddAllMemberToParentChild", CdProperty.Access.FIELD);

    /*
     * Dynamic hierarchies: extra hierarchies created from the rows of the table (the columns
     * named by these settings give the hierarchy, its caption, levels, order...).
     */

    @XmlElement(name = "includeUsedColumn")
    private boolean includeUsedColumn;

    @XmlElement(name = "dynHierIsColumn")
    private String dynHierIsColumn;

    @XmlElement(name = "dynHierName")
    private String dynHierName;

    @XmlElement(name = "dynHierCaption")
    private String dynHierCaption;

    @XmlElement(name = "dynHierLevelName")
    private String dynHierLevelName;

    @XmlElement(name = "dynHierAllMember")
    private String dynHierAllMember;

    @XmlElement(name = "dynHierIsKey")
    private String dynHierIsKey;

    @XmlElement(name = "dynHierIsOrderByName")
    private String dynHierIsOrderByName;

    @XmlElement(name = "dynHierIsOrderDesc")
    private String dynHierIsOrderDesc;

    @XmlElement(name = "dynHierIsOrder")
    private String dynHierIsOrder;

    @XmlElement(name = "dynFolder")
    private String dynFolder;

    @XmlElement(name = "dynMissingAttributeName")
    private String dynMissingAttributeName;

    @XmlElement(name = "isParentChildHierarchy")
    private String isParentChildHierarchy;

    @XmlElement(name = "parentChildIsKeyCol")
    private String parentChildIsKeyCol;

    @XmlElement(name = "parentChildIsIdCol")
    private String parentChildIsIdCol;

    @XmlElement(name = "parentChildIsParentIdCol")
    private String parentChildIsParentIdCol;

    @XmlElement(name = "dynAddAllMemberToParentChild")
    private String dynAddAllMemberToParentChild;

    public OlapBuilderMultiLevelDimension() {
    }

    public boolean isIncludeUsedColumn() {
        return includeUsedColumn;
    }

    @Override
    public boolean withCreateHierarchy() {
        return true;
    }

    @Override
    public IOlapBuilderHierarchyDef createEmptyHierarchy() {
        return new OlapBuilderMultiLevelHierarchy();
    }
}
