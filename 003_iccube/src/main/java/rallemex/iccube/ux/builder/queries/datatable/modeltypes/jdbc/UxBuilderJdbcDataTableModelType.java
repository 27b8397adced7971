/*
 * Defines the builder UI properties for a JDBC data table model. After the abstract data table's
 * regular properties it adds a fetch size. After the parent's partitioning properties it adds a
 * partitioning column name. That column field carries a completion action of type columnNames,
 * built from the current schema name and the model's id.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataTable;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.UxBuilderAbstractDataTableModelType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderJdbcDataTableModelType extends UxBuilderAbstractDataTableModelType<OlapBuilderJdbcDataTable> {

    protected UxBuilderJdbcDataTableModelType() {
        super("dataTableJDBC", OlapBuilderJdbcDataTable.class);
    }

    @Override
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderJdbcDataTable model) {
        super.addRegularProperties(context, modelOwner, model);
        // Fetch size is typed INTEGER and is placed in the same "group.tableProps" group as the
        // inherited regular properties.
        addProperty(context, "group.tableProps", OlapBuilderJdbcDataTable.FETCH_SIZE, UxFieldTypes.INTEGER, true, false, true);
    }

    @Override
    protected void addPartitioningProperties(UxQueryContext context, @Nullable OlapBuilderJdbcDataTable model) {
        super.addPartitioningProperties(context, model);
        String schemaName = context.getSchemaName();
        // When no model is given, a null id is passed on to the completion action.
        String uuid = model != null ? model.getId() : null;
        addProperty(context, "group.tablePartitioning", OlapBuilderJdbcDataTable.PARTITIONING_COLUMN_NAME, UxFieldTypes.STRING,
                UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, false);
    }
}
