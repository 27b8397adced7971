/*
 * Recomputes the columns of one named data view in a persistent schema. The view is looked up
 * under a read lock; a missing view gets a not-found error reply. Otherwise the best-effort column
 * resolution runs against the schema definition.
 */
package rallemex.iccube.ux.builder.queries.dataview;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxRefreshDataViewColumnsQuery extends UxSchemaBuilderQuery {
    private final String viewName;

    public UxRefreshDataViewColumnsQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String viewName) {
        super(meta, requestId, schemaId);
        this.viewName = viewName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Takes a read lock rather than a write lock, and no saveSchemaDef call follows, unlike
        // the delete and save queries.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            IOlapBuilderDataViewDef table = schema.getDataViewByName(lock, viewName);
            // A missing view yields an error reply, not an exception: if viewName "sales" is
            // absent, the reply is BUILDER_MODEL_NOT_FOUND with "view" and "sales".
            if (table == null) {
                return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "view", viewName));
            }
            OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(false, schema.getDefinition(lock), table);
            return UxReply.actionSuccess();
        });
    }
}
