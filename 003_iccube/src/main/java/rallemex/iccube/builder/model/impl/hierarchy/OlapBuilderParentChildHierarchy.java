package rallemex.iccube.builder.model.impl.hierarchy;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapParentChildHierarchyDef;
import rallemex.iccube.builder.model.impl.OlapBuilderAllLevelParsedDefinition;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.OlapBuilderProperty;
import rallemex.iccube.enums.OlapMemberOrderByType;
import rallemex.iccube.enums.OlapMemberOrderKind;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A parent-child hierarchy: each row is a member (node id) with its parent (parent node id); the
 * levels follow from the depth of the members.
 */
@XmlRootElement(name = "parentChildHierarchy")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderParentChildHierarchy extends OlapBuilderBaseWithAllHierarchy implements IOlapParentChildHierarchyDef {

    public static final CdProperty FIRST_LEVEL_ALL = new CdReadWriteProperty(OlapBuilderParentChildHierarchy.class, "firstLevelAll", CdProperty.Access.FIELD);
    public static final CdProperty ADD_ALL_MEMBER = new CdReadWriteProperty(OlapBuilderParentChildHierarchy.class, "addAllMember", CdProperty.Access.FIELD);
    public static final CdProperty LEVEL_NAME_PATTERN = new CdReadWriteProperty(OlapBuilderParentChildHierarchy.class, "levelNamePattern", CdProperty.Access.FIELD);
    public static final CdProperty MEMBER_NAME = new CdReadWriteProperty(OlapBuilderParentChildHierarchy.class, "memberName", CdProperty.Access.FIELD);
    public static final CdProperty NODE_ID = new CdReadWriteProperty(OlapBuilderParentChildHierarchy.class, "nodeId", CdProperty.Access.FIELD);
    public static final CdProperty PARENT_NODE_ID = new CdReadWriteProperty(OlapBuilderParentChildHierarchy.class, "parentNodeId", CdProperty.Access.FIELD);
    public static final CdProperty MEMBER_KEY = new CdReadWriteProperty(OlapBuilderParentChildHierarchy.class, "memberKey", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_KIND = new CdReadWriteProperty(OlapBuilderParentChildHierarchy.class, "orderKind", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_MEMBERS_BY_TYPE = new CdReadWriteProperty(OlapBuilderParentChildHierarchy.class, "orderMembersByType", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_MEMBERS_COLUMN = new CdReadWriteProperty(OlapBuilderParentChildHierarchy.class, "orderMembersColumn", CdProperty.Access.FIELD);
    public static final CdProperty MEMBER_PROPS = new CdReadWriteProperty(OlapBuilderParentChildHierarchy.class, "memberProperties", CdProperty.Access.FIELD);

    @XmlElement(name = "firstLevelAll")
    private boolean firstLevelAll;

    @XmlElement(name = "addAllMember")
    private String addAllMember;

    @XmlElement(name = "levelNamePattern")
    private String levelNamePattern;

    @XmlElement(name = "memberName")
    private OlapBuilderDataColumnRef memberName;

    @XmlElement(name = "nodeId")
    private OlapBuilderDataColumnRef nodeId;

    @XmlElement(name = "parentNodeId")
    private OlapBuilderDataColumnRef parentNodeId;

    @XmlElement(name = "memberKey")
    private OlapBuilderDataColumnRef memberKey;

    @XmlElement(name = "orderKind")
    private OlapMemberOrderKind orderKind;

    @XmlElement(name = "orderMembersByType")
    private OlapMemberOrderByType orderMembersByType;

    @XmlElement(name = "orderMembersColumn")
    private OlapBuilderDataColumnRef orderMembersColumn;

    @XmlElement(name = "memberProperty")
    private List<OlapBuilderProperty> memberProperties = new ArrayList<>();

    public OlapBuilderParentChildHierarchy() {
    }

    public OlapBuilderParentChildHierarchy(String name, boolean isDefault, OlapBuilderDataColumnRef nodeId, OlapBuilderDataColumnRef parentNodeId, OlapBuilderDataColumnRef memberName) {
        super(name, isDefault, OlapBuilderAllLevelParsedDefinition.UNDEFINED);
        this.nodeId = nodeId;
        this.parentNodeId = parentNodeId;
        this.memberName = memberName;
    }

    @Override
    public boolean isParentChild() {
        return true;
    }

    /**
     * With firstLevelAll the members of the first level act as the all member.
     */
    @Override
    public boolean hasAll() {
        return firstLevelAll || (addAllMember != null && !addAllMember.isBlank());
    }

    @Override
    public String getAllMemberName() {
        return addAllMember != null && !addAllMember.isBlank() ? addAllMember : DEFAULT_ALL_MEMBER_NAME;
    }

    public boolean isFirstLevelAll() {
        return firstLevelAll;
    }

    public String getLevelNamePattern() {
        return levelNamePattern;
    }

    public OlapBuilderDataColumnRef getMemberNameColumnRef() {
        return memberName;
    }

    public OlapBuilderDataColumnRef getNodeIdColumnRef() {
        return nodeId;
    }

    public OlapBuilderDataColumnRef getParentNodeIdColumnRef() {
        return parentNodeId;
    }

    /**
     * The key of the members: the member key column, else the node id column.
     */
    @Override
    public OlapBuilderDataColumnRef getMemberKeyColumnRef() {
        return memberKey != null ? memberKey : nodeId;
    }

    public OlapMemberOrderKind getOrderKind() {
        return orderKind;
    }

    public OlapMemberOrderByType getOrderMembersByType() {
        return orderMembersByType;
    }

    public OlapBuilderDataColumnRef getOrderMembersColumnRef() {
        return orderMembersColumn;
    }

    public List<OlapBuilderProperty> getMemberProperties() {
        return new ArrayList<>(memberProperties);
    }
}
