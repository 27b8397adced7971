/*
 * Moves one level down within its hierarchy in the persistent schema and stores the change. Inside
 * a write of the schema it calls moveLevelDown for the requested level. It then saves the schema
 * definition under the current user, with a message built from the level's asString form, and
 * replies with a plain action success.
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

public class UxMoveLevelDownQuery extends UxSchemaBuilderQuery {
    private final UxBuilderLevelUniqueName levelName;

    public UxMoveLevelDownQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                                UxBuilderLevelUniqueName levelName) {
        super(meta, requestId, schemaId);
        this.levelName = levelName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
            throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Move and save share one writeSchema callback, so the saved definition is the one just
        // changed under the same lock. An exception from moveLevelDown skips the save.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            schema.moveLevelDown(lock, levelName);
            service.saveSchemaDef(queryContext.getUserName(), lock, schema,
                    "move level down: " + levelName.asString());
            return UxReply.actionSuccess();
        });
    }
}
