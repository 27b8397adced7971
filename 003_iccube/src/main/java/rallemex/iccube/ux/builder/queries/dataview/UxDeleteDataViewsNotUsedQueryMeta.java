/*
 * Describes the delete-unused-data-views query. It parses a request that needs no parameter beyond
 * the schema, and builds an OK/Cancel action that calls the query URL for that schema.
 */
package rallemex.iccube.ux.builder.queries.dataview;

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

public class UxDeleteDataViewsNotUsedQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxDeleteDataViewsNotUsedQueryMeta DeleteDataViewsNotUsed = new UxDeleteDataViewsNotUsedQueryMeta();

    protected UxDeleteDataViewsNotUsedQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteDataViewsNotUsed);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        return new UxDeleteDataViewsNotUsedQuery(this, params.getRequestId(), schemaId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        return new UxActionBuilder(context, DeleteDataViewsNotUsed, schemaId)
                .withOkCancel()
                .withUrl(DeleteDataViewsNotUsed.createQueryUrl(schemaId))
                .build();
    }
}
