/*
 * Parses and builds the delete-unused-tables request, which needs only the schema id and request
 * id. It also exposes the OK/Cancel action that the data-tables listing offers at page level.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteDataTablesNotUsedQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxDeleteDataTablesNotUsedQueryMeta DeleteDataTablesNotUsed = new UxDeleteDataTablesNotUsedQueryMeta();

    protected UxDeleteDataTablesNotUsedQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteDataTablesNotUsed);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId)
            throws UxQueryParserException {
        // No parameters beyond the schema are read; the query decides which tables are unused.
        return new UxDeleteDataTablesNotUsedQuery(this, params.getRequestId(), schemaId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        // Asks for confirmation with no parameter and targets the plain schema query URL;
        // navigation afterwards comes from the query's reply.
        return new UxActionBuilder(context, DeleteDataTablesNotUsed, schemaId)
                .withOkCancel()
                .withUrl(DeleteDataTablesNotUsed.createQueryUrl(schemaId))
                .build();
    }
}
