/*
 * Saves the schema definition under a bookmark name taken from the request. It runs inside the
 * service's writeSchema callback, passing on the supplied lock and schema together with the
 * requesting user's name, and answers with a plain action success.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxBookmarkSchemaDefQuery
    extends UxSchemaBuilderQuery {
    /**
     * Bookmark name as read from the request's bookmark parameter by UxBookmarkSchemaDefQueryMeta.
     */
    private final String bookmark;

    public UxBookmarkSchemaDefQuery(final UxQueryMeta meta, final OlapRequestId requestId, final UxSchemaId schemaId, final String bookmark) {
        super(meta, requestId, schemaId);
        this.bookmark = bookmark;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        final int revNumber_ = -1;

        // Goes through writeSchema rather than readSchema because saveSchemaDefForBookmark is
        // called with the write callback's lock and schema.
        return service.writeSchema(schemaId, revNumber_, (lock, schema) -> {
            service.saveSchemaDefForBookmark(lock, schema, queryContext.getUserName(), bookmark);
            return UxReply.actionSuccess();
        });
    }
}
