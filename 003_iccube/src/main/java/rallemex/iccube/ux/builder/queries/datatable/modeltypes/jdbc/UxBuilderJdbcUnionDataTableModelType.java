/*
 * Defines the builder UI properties for a JDBC union data table. After the abstract data table's
 * regular properties it appends four entries to the "group.tableProps" group: fetch size,
 * partitions SQL, columns SQL and partition SQL. Only the partitions SQL uses the SQL field type
 * with preview editor metadata.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcUnionDataTable;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.UxBuilderAbstractDataTableModelType;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderJdbcUnionDataTableModelType extends UxBuilderAbstractDataTableModelType<OlapBuilderJdbcUnionDataTable> {

    protected UxBuilderJdbcUnionDataTableModelType() {
        super("unionDataTableJDBC", OlapBuilderJdbcUnionDataTable.class);
    }

    @Override
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderJdbcUnionDataTable model) {
        super.addRegularProperties(context, modelOwner, model);
        addProperty(context, "group.tableProps", OlapBuilderJdbcUnionDataTable.FETCH_SIZE, UxFieldTypes.INTEGER, true, false, true);
        addProperty(context, "group.tableProps", OlapBuilderJdbcUnionDataTable.PARTITIONS_SQL, UxFieldTypes.SQL, UxFieldEditorMeta.createForPreview(), true, false, true);
        // COLUMNS_SQL and PARTITION_SQL are registered as plain STRING fields with no editor
        // metadata.
        addProperty(context, "group.tableProps", OlapBuilderJdbcUnionDataTable.COLUMNS_SQL, UxFieldTypes.STRING, true, false, false);
        addProperty(context, "group.tableProps", OlapBuilderJdbcUnionDataTable.PARTITION_SQL, UxFieldTypes.STRING, true, false, false);
    }
}
