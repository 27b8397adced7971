/*
 * Deletes each data view that the schema reports as not used, then saves the schema definition
 * with a message giving the deleted count. Both steps run within one write callback on the
 * persistent schema.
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

public class UxDeleteDataViewsNotUsedQuery extends UxSchemaBuilderQuery {

    public UxDeleteDataViewsNotUsedQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            // The count only feeds the save message: 3 deleted views give "delete not used views
            // (3)". A count of zero still saves and still replies success.
            int count = schema.deleteDataViewsNotUsed(lock);
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete not used views (" + count + ")");
            return UxReply.actionSuccess();
        });
    }
}
