/*
 * Serves one stored revision of a schema definition as a downloadable file. The meta class builds
 * the query from the revFileName parameter. The query fetches the revision through the schema
 * service, takes its payload as text and its main file name, picks a MIME type from that name's
 * extension, and wraps all three in an attachment reply.
 */
package rallemex.iccube.ux.builder.queries.revisions;

import rallemex.common.fs.revision.CdVFileRev;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDownloadSchemaDefRevisionQuery extends UxSchemaBuilderQuery {

    private final String revFileName;

    protected UxDownloadSchemaDefRevisionQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String revFileName) {
        super(meta, requestId, schemaId);
        this.revFileName = revFileName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Runs inside writeSchema, as the restore and bookmark queries do, and gets from it the
        // lock and schema that the revision lookup needs.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            // Passes true as the last argument, where the property table query passes false;
            // getSchemaDefRevision defines what the flag means.
            final CdVFileRev revision = service.getSchemaDefRevision(lock, schema, revFileName, true);
            // A null payload becomes an empty string, so the attachment is always built from text;
            // the one-element array only holds the value being replaced.
            final String[] content = { revision.getPayload() };
            if (content[0] == null) {
                content[0] = "";
            }
            // The download takes the revision's main file name, and the extension of that same
            // name chooses the MIME type through the query context.
            final String schemaFileName = revision.getMainFileName();
            final String mimeType = queryContext.getMimeTypeByExtension(schemaFileName);
            final UxFileWrapper wrapper = UxFileWrapper.forString(schemaFileName, content[0], mimeType);
            return new UxAttachmentReply(wrapper, null);
        });
    }
}
