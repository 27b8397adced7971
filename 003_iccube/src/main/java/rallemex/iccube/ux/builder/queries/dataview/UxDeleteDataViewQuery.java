/*
 * Deletes one named data view from a persistent schema. When executed, the query removes the view
 * under the schema's write lock, saves the schema definition with a message naming the view, and
 * replies with a plain success.
 */
package rallemex.iccube.ux.builder.queries.dataview;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteDataViewQuery extends UxSchemaBuilderQuery {
    private final String viewName;

    public UxDeleteDataViewQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String viewName) {
        super(meta, requestId, schemaId);
        this.viewName = viewName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Passes -1 as the revision argument, unlike the save query, which passes the model's
        // revision. The delete and the save share the lock handed to the callback.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            schema.deleteDataView(lock, viewName);
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete view: " + viewName);
            return UxReply.actionSuccess();
        });
    }
}
