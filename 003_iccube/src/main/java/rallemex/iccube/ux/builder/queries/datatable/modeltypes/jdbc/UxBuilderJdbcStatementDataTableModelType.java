/*
 * Defines the builder UI properties for a JDBC statement data table. It appends a fetch size and
 * an SQL statement to the abstract data table's regular properties. It also appends an incremental
 * SQL statement to the parent's incremental-load properties. Both SQL fields use the SQL field
 * type with preview editor metadata, and each addition runs after the matching super call.
 */
package rallemex.iccube.ux.builder.queries.datatable.modeltypes.jdbc;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcStatementDataTable;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.UxBuilderAbstractDataTableModelType;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderJdbcStatementDataTableModelType extends UxBuilderAbstractDataTableModelType<OlapBuilderJdbcStatementDataTable> {

    protected UxBuilderJdbcStatementDataTableModelType() {
        super("statementDataTableJDBC", OlapBuilderJdbcStatementDataTable.class);
    }

    @Override
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderJdbcStatementDataTable model) {
        super.addRegularProperties(context, modelOwner, model);
        addProperty(context, "group.tableProps", OlapBuilderJdbcStatementDataTable.FETCH_SIZE, UxFieldTypes.INTEGER, true, false, true);
        // The statement uses UxFieldTypes.SQL plus UxFieldEditorMeta.createForPreview(), unlike
        // the plain INTEGER fetch size registered just before it.
        addProperty(context, "group.tableProps", OlapBuilderJdbcStatementDataTable.SQL_STATEMENT, UxFieldTypes.SQL, UxFieldEditorMeta.createForPreview(), true, false, true);
    }

    @Override
    protected void addIncrLoadProperties(UxQueryContext context, @Nullable OlapBuilderJdbcStatementDataTable model) {
        super.addIncrLoadProperties(context, model);
        // This goes in the "group.tableIncrLoad" group, after whatever the parent registers there.
        addProperty(context, "group.tableIncrLoad", OlapBuilderJdbcStatementDataTable.SQL_INCREMENTAL_STATEMENT,
                UxFieldTypes.SQL, UxFieldEditorMeta.createForPreview(), true, false, false);
    }
}
