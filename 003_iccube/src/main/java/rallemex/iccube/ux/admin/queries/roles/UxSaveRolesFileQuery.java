/*
 * Replaces role definitions from the full text of a roles file sent by the UI. Like the
 * single-role save, it declares itself for all schemas and asks for a write lock. Execution turns
 * the text into a UTF-8 byte stream and hands it to UxRolesHelper. Errors the helper reports as
 * UxRolesException become FILE_IO_ERROR replies.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.common.exception.CdError;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;

public class UxSaveRolesFileQuery extends UxAbstractRoleQuery {
    @Nullable
    private final String fileContent;

    protected UxSaveRolesFileQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String filePath, @Nullable String fileContent) {
        super(meta, requestId);
        this.fileContent = fileContent;
    }

    @Override
    public boolean isForAllSchemas() {
        return true;
    }

    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        return IcCubeSchemaAccessLockMode.WRITE;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        // A missing "content" parameter leaves this null and yields a FILE_IO_ERROR with a fixed
        // message.
        if (fileContent == null) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, "missing file content"));
        }

        // The helper reads a stream, so the string is encoded as UTF-8 and wrapped in memory;
        // nothing touches the file system.
        InputStream in = new ByteArrayInputStream(fileContent.getBytes(StandardCharsets.UTF_8));

        try {
            // The string "edited" is passed through to the helper unchanged.
            UxRolesHelper.applyRoleDefinitions(queryContext, in, "edited");

            return UxReply.actionSuccess();
        } catch (UxRolesException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] roles deployment error", ex);
            return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, ex.getLocalizedMessage()));
        }
    }
}
