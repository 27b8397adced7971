package rallemex.iccube.builder.ux.meta.dimension.wizard;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderAllLevelParsedDefinition;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderMultiLevelDimension;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyLevel;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderMultiLevelHierarchy;
import rallemex.iccube.builder.ux.meta.common.model.UxSchemaInfoReadI;
import rallemex.iccube.enums.OlapMemberOrderByType;
import rallemex.iccube.enums.OlapMemberOrderKind;

import java.util.ArrayList;
import java.util.List;

/**
 * One single-hierarchy dimension per table: named after the table (prefixed by the name when
 * given), its level keyed and named by the first selected column of the table.
 */
public class UxBuilderSingleHierarchyMultiTables {

    public static final CdProperty NAME_DHL = new CdReadWriteProperty(UxBuilderSingleHierarchyMultiTables.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DATA_VIEW = new CdReadWriteProperty(UxBuilderSingleHierarchyMultiTables.class, "dataTableIds", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_KIND = new CdReadWriteProperty(UxBuilderSingleHierarchyMultiTables.class, "orderKind", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_MEMBERSBY_TYPE = new CdReadWriteProperty(UxBuilderSingleHierarchyMultiTables.class, "orderMembersByType", CdProperty.Access.FIELD);

    private String name;

    private List<String> dataTableIds = new ArrayList<>();

    private OlapMemberOrderKind orderKind;

    private OlapMemberOrderByType orderMembersByType;

    public UxBuilderSingleHierarchyMultiTables() {
    }

    public List<OlapBuilderMultiLevelDimension> createDimensions(UxSchemaInfoReadI info) {
        final List<OlapBuilderMultiLevelDimension> dimensions = new ArrayList<>();
        for (String tableId : dataTableIds) {
            final IOlapBuilderTabularDataDef table = info.getTableOrView(tableId);
            final List<IOlapBuilderDataColumnDef> columns = table.getSelectedColumns();
            if (columns.isEmpty()) {
                continue;
            }
            final String dimensionName = name != null && !name.isBlank() && dataTableIds.size() > 1 ? name + " " + table.getName()
                : name != null && !name.isBlank() ? name : table.getName();
            final OlapBuilderDataColumnRef column = new OlapBuilderDataColumnRef(columns.get(0).getName());
            final OlapBuilderHierarchyLevel level = new OlapBuilderHierarchyLevel();
            level.setName(dimensionName);
            level.setup(List.of(column), column, orderKind, orderMembersByType, null);
            final OlapBuilderMultiLevelDimension dimension = new OlapBuilderMultiLevelDimension();
            dimension.setName(dimensionName);
            dimension.setDataTableId(tableId);
            dimension.addHierarchy(new OlapBuilderMultiLevelHierarchy(dimensionName, true, OlapBuilderAllLevelParsedDefinition.UNDEFINED, level));
            dimensions.add(dimension);
        }
        return dimensions;
    }
}
