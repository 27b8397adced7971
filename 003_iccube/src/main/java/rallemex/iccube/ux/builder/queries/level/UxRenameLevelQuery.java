/*
 * Carries the parameters of a level-rename request into the schema builder: an optional info text,
 * the unique name of the level, and the new name. UxRenameLevelQueryMeta parses these values from
 * the request. The persistent-schema hook is overridden here with its own body.
 */
package rallemex.iccube.ux.builder.queries.level;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderLevelUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxRenameLevelQuery extends UxSchemaBuilderQuery {

    /**
     * Optional text from the request's info parameter; it may be null.
     */
    @Nullable
    private final String info;
    private final UxBuilderLevelUniqueName levelName;
    /**
     * New plain name for the level, as opposed to the full unique name held in levelName.
     */
    private final String newLevelName;

    public UxRenameLevelQuery(UxQueryMeta queryMeta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId, UxBuilderLevelUniqueName levelName, String newLevelName) {
        super(queryMeta, requestId, schemaId);
        this.info = info;
        this.levelName = levelName;
        this.newLevelName = newLevelName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        throw new RuntimeException();
    }
}
