/*
 * Bookmarks one stored revision of a persistent schema definition. The fields hold the revision
 * file name and the bookmark text, both parsed by the companion meta class. Execution reaches the
 * schema through the service's writeSchema callback and hands both values to
 * bookmarkSchemaDefRevision, then replies with a plain action success.
 */
package rallemex.iccube.ux.builder.queries.revisions;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxBookmarkSchemaDefRevisionQuery extends UxSchemaBuilderQuery {

    private final String revFileName;
    private final String bookmark;

    protected UxBookmarkSchemaDefRevisionQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                                               String revFileName, String bookmark) {
        super(meta, requestId, schemaId);
        this.revFileName = revFileName;
        this.bookmark = bookmark;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The work runs inside the writeSchema callback, which supplies the lock and schema that
        // bookmarkSchemaDefRevision needs; the -1 argument is passed on unchanged.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            service.bookmarkSchemaDefRevision(lock, schema, revFileName, bookmark);
            return UxReply.actionSuccess();
        });
    }
}
