package rallemex.iccube.builder.model.impl.hierarchy;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyLevelDef;
import rallemex.iccube.builder.model.def.IOlapBuilderPropertyDef;
import rallemex.iccube.builder.model.impl.OlapBuilderAttribute;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseNamedEntity;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.OlapBuilderProperty;
import rallemex.iccube.enums.OlapLevelType;
import rallemex.iccube.enums.OlapMemberNotKeyOrder;
import rallemex.iccube.enums.OlapMemberOrderByType;
import rallemex.iccube.enums.OlapMemberOrderKind;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A level of a multi-level hierarchy: its members come from the key and name columns of the
 * dimension table.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderHierarchyLevel extends OlapBuilderBaseNamedEntity implements IOlapBuilderHierarchyLevelDef {

    public static final CdProperty UUID = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "uuid", CdProperty.Access.FIELD);
    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "description", CdProperty.Access.FIELD);
    public static final CdProperty KEY_COLS = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "keyColumns", CdProperty.Access.FIELD);
    public static final CdProperty NAME_COL = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "nameColumn", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_KIND = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "orderKind", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_MEMBERSBY_TYPE = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "orderMembersByType", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_MEMBERS_COLUMN = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "orderMembersColumn", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_NOKEY = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "orderNoKey", CdProperty.Access.FIELD);
    public static final CdProperty LEVEL_TYPE = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "levelType", CdProperty.Access.FIELD);
    public static final CdProperty ATTRIBUTE_NAME_IF_NULL = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "attributeNameIfNull", CdProperty.Access.FIELD);
    public static final CdProperty NAME_UNIQUE_IN_LEVEL = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "nameUniqueInLevel", CdProperty.Access.FIELD);
    public static final CdProperty NAME_UNIQUE_IN_PARENT = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "nameUniqueInParent", CdProperty.Access.FIELD);
    public static final CdProperty KEY_UNIQUE_IN_LEVEL = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "keyUniqueInLevel", CdProperty.Access.FIELD);
    public static final CdProperty IGNORE_NAME_COLLISION = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "ignoreNameCollision", CdProperty.Access.FIELD);
    public static final CdProperty MEMBER_PROPS = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "memberProperties", CdProperty.Access.FIELD);
    public static final CdProperty MEMBER_ATTRIBUTES = new CdReadWriteProperty(OlapBuilderHierarchyLevel.class, "memberAttributes", CdProperty.Access.FIELD);

    @XmlElement(name = "keyColumn")
    private List<OlapBuilderDataColumnRef> keyColumns = new ArrayList<>();

    @XmlElement(name = "nameColumn")
    private OlapBuilderDataColumnRef nameColumn;

    @XmlElement(name = "orderKind")
    private OlapMemberOrderKind orderKind;

    @XmlElement(name = "orderMembersByType")
    private OlapMemberOrderByType orderMembersByType;

    @XmlElement(name = "orderMembersColumn")
    private OlapBuilderDataColumnRef orderMembersColumn;

    @XmlElement(name = "orderNoKey")
    private OlapMemberNotKeyOrder orderNoKey;

    @XmlElement(name = "levelType")
    private OlapLevelType levelType;

    @XmlElement(name = "attributeNameIfNull")
    private String attributeNameIfNull;

    @XmlElement(name = "nameUniqueInLevel")
    private boolean nameUniqueInLevel;

    @XmlElement(name = "nameUniqueInParent")
    private boolean nameUniqueInParent;

    @XmlElement(name = "keyUniqueInLevel")
    private boolean keyUniqueInLevel;

    @XmlElement(name = "ignoreNameCollision")
    private boolean ignoreNameCollision;

    @XmlElement(name = "memberProperty")
    private List<OlapBuilderProperty> memberProperties = new ArrayList<>();

    @XmlElement(name = "memberAttribute")
    private List<OlapBuilderAttribute> memberAttributes = new ArrayList<>();

    @XmlElement(name = "doNotValidateEmptyLevel")
    private boolean doNotValidateEmptyLevel;

    public OlapBuilderHierarchyLevel() {
    }

    public OlapBuilderHierarchyLevel(String name, @Nullable String description, IOlapBuilderDataColumnDef nameColumn) {
        this(name, description, nameColumn, null, new IOlapBuilderPropertyDef[0]);
    }

    /**
     * A level named by nameColumn and keyed by keyColumn (by nameColumn when null).
     */
    public OlapBuilderHierarchyLevel(String name, @Nullable String description, IOlapBuilderDataColumnDef nameColumn, @Nullable IOlapBuilderDataColumnDef keyColumn, IOlapBuilderPropertyDef[] properties) {
        super(name, description);
        this.nameColumn = new OlapBuilderDataColumnRef(nameColumn.getName());
        if (keyColumn != null) {
            this.keyColumns.add(new OlapBuilderDataColumnRef(keyColumn.getName()));
        }
        for (IOlapBuilderPropertyDef property : properties) {
            addProperty(property);
        }
    }

    /**
     * A level computed by a time wizard hierarchy (no column behind it).
     */
    static OlapBuilderHierarchyLevel createTimeLevel(String uuid, String name, @Nullable String description, OlapLevelType levelType) {
        return new OlapBuilderHierarchyLevel(uuid, name, description, levelType);
    }

    private OlapBuilderHierarchyLevel(String uuid, String name, @Nullable String description, OlapLevelType levelType) {
        super(uuid, name, description);
        this.levelType = levelType;
    }

    /**
     * Sets the columns and the order of the members (e.g. from a wizard).
     */
    public void setup(List<OlapBuilderDataColumnRef> keyColumns, @Nullable OlapBuilderDataColumnRef nameColumn, @Nullable OlapMemberOrderKind orderKind,
                      @Nullable OlapMemberOrderByType orderMembersByType, @Nullable OlapBuilderDataColumnRef orderMembersColumn) {
        this.keyColumns = new ArrayList<>(keyColumns);
        this.nameColumn = nameColumn;
        this.orderKind = orderKind;
        this.orderMembersByType = orderMembersByType;
        this.orderMembersColumn = orderMembersColumn;
    }

    /**
     * The key columns; the name column when no key column is given.
     */
    @Override
    public List<OlapBuilderDataColumnRef> getKeyColumnsRef() {
        if (keyColumns.isEmpty() && nameColumn != null) {
            return List.of(nameColumn);
        }
        return new ArrayList<>(keyColumns);
    }

    @Override
    public OlapBuilderDataColumnRef getNameColumnRef() {
        return nameColumn;
    }

    @Override
    @Nullable
    public OlapLevelType getLevelType() {
        return levelType;
    }

    public OlapMemberOrderKind getOrderKind() {
        return orderKind;
    }

    public OlapMemberOrderByType getOrderMembersByType() {
        return orderMembersByType;
    }

    public void setOrderMembersByType(OlapMemberOrderByType orderMembersByType) {
        this.orderMembersByType = orderMembersByType;
    }

    public OlapBuilderDataColumnRef getOrderMembersColumnRef() {
        return orderMembersColumn;
    }

    public boolean isDoNotValidateEmptyLevel() {
        return doNotValidateEmptyLevel;
    }

    public void setDoNotValidateEmptyLevel(boolean doNotValidateEmptyLevel) {
        this.doNotValidateEmptyLevel = doNotValidateEmptyLevel;
    }

    public void addProperty(IOlapBuilderPropertyDef property) {
        memberProperties.add((OlapBuilderProperty) property);
    }

    public List<OlapBuilderProperty> getMemberProperties() {
        return new ArrayList<>(memberProperties);
    }

    public List<OlapBuilderAttribute> getMemberAttributes() {
        return new ArrayList<>(memberAttributes);
    }

    /**
     * The columns of the dimension table this level reads.
     */
    public List<OlapBuilderDataColumnRef> getUsedColumns() {
        final List<OlapBuilderDataColumnRef> used = new ArrayList<>(getKeyColumnsRef());
        if (nameColumn != null && !used.contains(nameColumn)) {
            used.add(nameColumn);
        }
        if (orderMembersColumn != null && !used.contains(orderMembersColumn)) {
            used.add(orderMembersColumn);
        }
        for (OlapBuilderProperty property : memberProperties) {
            if (property.getColumnRef() != null && !used.contains(property.getColumnRef())) {
                used.add(property.getColumnRef());
            }
        }
        for (OlapBuilderAttribute attribute : memberAttributes) {
            if (attribute.getColumnRef() != null && !used.contains(attribute.getColumnRef())) {
                used.add(attribute.getColumnRef());
            }
        }
        return used;
    }

    @Override
    public String toString() {
        return "Level[" + getName() + "]";
    }
}
