/*
 * Serves the roles file as a download. It resolves the roles directory through the configured
 * virtual file system, opens the fixed file "icCubeRoles.icc-roles" there, and returns it as an
 * attachment with a MIME type derived from its name. A missing file produces a FILE_NOT_FOUND
 * error naming the file instead of an attachment.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.common.exception.CdError;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.File;

public class UxDownloadRolesFileQuery extends UxAbstractRoleQuery {

    public UxDownloadRolesFileQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        OlapDirectoriesResolved directories = queryContext.getResolvedDirectories();
        File roles = directories.getRolesDirectory();
        OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), roles);
        // Same name and directory as UxRolesFileQuery, so both queries work on the same file.
        OlapFile file = fs.create("icCubeRoles.icc-roles");
        if (!file.exists()) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_NOT_FOUND, file.getName()));
        }

        String mimeType = queryContext.getMimeTypeByExtension(file.getName());
        UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, file.getName(), mimeType, false);
        return new UxAttachmentReply(wrapper, null);
    }
}
