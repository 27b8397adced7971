package rallemex.iccube.builder.ux.meta.dimension.wizard;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.impl.OlapBuilderAllLevelParsedDefinition;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderMultiLevelDimension;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyLevel;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderMultiLevelHierarchy;
import rallemex.iccube.enums.OlapMemberOrderByType;
import rallemex.iccube.enums.OlapMemberOrderKind;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A dimension made of one hierarchy of one level read from one table: the same name for the
 * dimension, the hierarchy and the level.
 */
public class UxBuilderSingleHierarchy {

    public static final CdProperty NAME_DHL = new CdReadWriteProperty(UxBuilderSingleHierarchy.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DATA_VIEW = new CdReadWriteProperty(UxBuilderSingleHierarchy.class, "dataTableId", CdProperty.Access.FIELD);
    public static final CdProperty KEY_COLS = new CdReadWriteProperty(UxBuilderSingleHierarchy.class, "keyColumns", CdProperty.Access.FIELD);
    public static final CdProperty NAME_COL = new CdReadWriteProperty(UxBuilderSingleHierarchy.class, "nameColumn", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_KIND = new CdReadWriteProperty(UxBuilderSingleHierarchy.class, "orderKind", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_MEMBERSBY_TYPE = new CdReadWriteProperty(UxBuilderSingleHierarchy.class, "orderMembersByType", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_MEMBERS_COLUMN = new CdReadWriteProperty(UxBuilderSingleHierarchy.class, "orderMembersColumn", CdProperty.Access.FIELD);

    private String name;

    private String dataTableId;

    private List<OlapBuilderDataColumnRef> keyColumns = new ArrayList<>();

    private OlapBuilderDataColumnRef nameColumn;

    private OlapMemberOrderKind orderKind;

    private OlapMemberOrderByType orderMembersByType;

    private OlapBuilderDataColumnRef orderMembersColumn;

    public UxBuilderSingleHierarchy() {
    }

    /**
     * The table the columns are completed from.
     */
    @Nullable
    public String getTabularDataId() {
        return dataTableId;
    }

    public OlapBuilderMultiLevelDimension createDimension() {
        final OlapBuilderHierarchyLevel level = new OlapBuilderHierarchyLevel();
        final OlapBuilderMultiLevelDimension dimension = new OlapBuilderMultiLevelDimension();
        dimension.setName(name);
        dimension.setDataTableId(dataTableId);
        level.setName(name);
        level.setup(keyColumns, nameColumn, orderKind, orderMembersByType, orderMembersColumn);
        final OlapBuilderMultiLevelHierarchy hierarchy = new OlapBuilderMultiLevelHierarchy(name, true, OlapBuilderAllLevelParsedDefinition.UNDEFINED, level);
        dimension.addHierarchy(hierarchy);
        return dimension;
    }
}
