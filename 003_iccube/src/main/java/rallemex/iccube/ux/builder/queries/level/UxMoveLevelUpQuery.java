/*
 * Asks a persistent schema to move one hierarchy level up and saves the result. The meta class
 * parses the level name into this query. On execution, the move and the save both run inside a
 * single writeSchema callback, so they share the same lock and schema instance. The reply is a
 * plain success with no navigation.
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

public class UxMoveLevelUpQuery extends UxSchemaBuilderQuery {

    /**
     * Unique name of the level to move, parsed from the "levelName" request parameter.
     */
    private final UxBuilderLevelUniqueName levelName;

    public UxMoveLevelUpQuery(UxQueryMeta queryMeta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderLevelUniqueName levelName) {
        super(queryMeta, requestId, schemaId);
        this.levelName = levelName;
    }

    @SuppressWarnings("lambda")
    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Unlike the save queries, this passes the fixed value -1 as the revision argument instead
        // of a model revision.
        return service.writeSchema(schemaId,
                -1,
                (lock,schema) -> {
                    // The move must happen before saveSchemaDef so that the stored definition
                    // contains it. The save message records the level's unique name together with
                    // the user.
                    schema.moveLevelUp(lock, levelName);
                    service.saveSchemaDef(queryContext.getUserName(), lock, schema, "move level up: " + levelName.asString());
                    return UxReply.actionSuccess();
                }
        );
    }
}
