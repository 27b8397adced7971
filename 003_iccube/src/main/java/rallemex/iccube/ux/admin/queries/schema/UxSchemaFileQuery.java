/*
 * Serves a schema file's content for the SchemaFile admin query, with a save action and a use case
 * attached. executeQuery resolves the requested path through the query context, picks a mime type
 * from the file name, and wraps the file for UxFileUtils to build the reply; attachUseCase reuses
 * the metadata class's use case so the reply links back to this query.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxSchemaFileQuery extends UxAbstractSchemaQuery {
    private final String schemaFile;

    @Nullable
    private OlapFile file;

    protected UxSchemaFileQuery(UxQueryMeta meta, OlapRequestId requestId, String schemaFile) {
        super(meta, requestId);

        this.schemaFile = schemaFile;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        if (!CdStringUtils.isNullOrBlank(schemaFile)) {
            file = queryContext.createSchemaFactoryFile(false, schemaFile);
        }

        // Fallback type, kept when no file was resolved.
        var mimeType = "application/octet-stream";

        if (file != null) {
            mimeType = queryContext.getMimeTypeByExtension(file.getName());
        }

        // The requested path is passed along with the possibly null file, so the wrapper still has
        // a name when nothing was resolved.
        var wrapper = UxFileWrapper.forOlapFile(file, schemaFile, mimeType, false);
        var save = UxSaveSchemaFileQueryMeta.createAction(queryContext, schemaFile);

        return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper, save);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        reply.withUseCase(UxSchemaFileQueryMeta.createUseCase(queryContext, schemaFile));
    }
}
