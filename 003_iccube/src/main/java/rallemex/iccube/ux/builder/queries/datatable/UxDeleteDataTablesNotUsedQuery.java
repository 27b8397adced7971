/*
 * Deletes every data table the schema reports as unused, under one write lock. It saves the schema
 * with a message giving the deletion count and replies with a continuation that navigates back to
 * the data-tables listing.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteDataTablesNotUsedQuery extends UxSchemaBuilderQuery {

    public UxDeleteDataTablesNotUsedQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            // The returned count goes only into the save message; for example, 3 removed tables
            // gives "delete not used tables (3)", and a count of 0 still saves.
            int count = schema.deleteDataTablesNotUsed(lock);
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete not used tables ("+count+")");
            // The reply itself carries the navigation back to the listing, so the action that
            // triggers this query sets no continuation.
            UxActionContinuation continuation = new UxActionContinuation(
                    UxActionContinuationKind.NAVIGATE, queryContext.getUseCase(UxBuilderUseCaseName.DataTables, schemaId));
            return UxReply.actionSuccess(continuation);
        });
    }
}
