/*
 * Deletes one level from the persistent schema and stores the result. Inside a write of the schema
 * it removes the level named by the request. It then saves the schema definition under the current
 * user, with a message naming the level, and replies with a plain action success.
 */
package rallemex.iccube.ux.builder.queries.level;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderLevelUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteLevelQuery extends UxSchemaBuilderQuery {
    private final UxBuilderLevelUniqueName levelName;

    public UxDeleteLevelQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                              UxBuilderLevelUniqueName levelName) {
        super(meta, requestId, schemaId);
        this.levelName = levelName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
            throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Deletion and save both run inside the writeSchema callback, so the save happens under
        // the same lock as the change. If deleteLevel throws, saveSchemaDef is not reached.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            schema.deleteLevel(lock, levelName);
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete level: " + levelName);
            return UxReply.actionSuccess();
        });
    }
}
