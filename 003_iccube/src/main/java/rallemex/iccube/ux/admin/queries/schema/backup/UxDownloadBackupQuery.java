/*
 * Returns one backup, identified by schema and timestamp, to the client as a zip attachment. After
 * the inputs are validated, the backup manager exports the backup to a local File. An
 * OlapFileSystem over the context's VFS, rooted at that file's directory, exposes the zip as an
 * OlapFile. UxFileWrapper and UxAttachmentReply then deliver that file under a readable name.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class UxDownloadBackupQuery extends UxAbstractSchemaQuery {
    @Nullable
    private final String schemaName;
    @Nullable
    private final String timestamp;

    protected UxDownloadBackupQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String schemaName, @Nullable String timestamp) {
        super(meta, requestId);
        this.schemaName = schemaName;
        this.timestamp = timestamp;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // A missing value yields FILE_NOT_FOUND with a "schema/timestamp" detail; for example,
        // schema "sales" with a null timestamp gives "sales/null".
        if (CdStringUtils.isNullOrBlank(schemaName) || CdStringUtils.isNullOrBlank(timestamp)) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_NOT_FOUND, schemaName + "/" + timestamp));
        }

        M_BackupManager manager = queryContext.getBackupManager();
        File zip;
        // An IOException from the export is logged and turned into FILE_IO_ERROR, carrying the
        // bracketed identifiers and the exception message; other exceptions are not caught here.
        try {
            zip = manager.exportBackup(schemaName, timestamp);
        } catch (IOException ex) {
            OlapLoggers.UX_REQUEST.error("[UX] unexpected error while compressing the backup [" + schemaName + "][" + timestamp + "]", ex);
            return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, "[" + schemaName + "][" + timestamp + "]", ex.getMessage()));
        }

        // The MIME type is looked up from the extension of the exported file's name, not from the
        // attachment name.
        String mimeType = queryContext.getMimeTypeByExtension(zip.getName());
        // Rooting the file system at the zip's parent directory lets the next line address the zip
        // by its bare name.
        OlapFileSystem fs = OlapFileSystem.createFileSystem(queryContext.getVfs(), zip.getParentFile());
        OlapFile olapZip = fs.create(zip.getName());

        UxFileWrapper wrapper = UxFileWrapper.forOlapFile(olapZip, zip.getName(), mimeType, true);
        // This is the name the client sees; schema "sales" with timestamp "t1" gives "sales
        // t1.zip", which can differ from the exported file's name.
        String attachmentName = schemaName + " " + timestamp + ".zip";

        return new UxAttachmentReply(wrapper, attachmentName);
    }
}
