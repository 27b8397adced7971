/*
 * Shows the roles file for editing. It opens "icCubeRoles.icc-roles" in the roles directory
 * through the virtual file system, then passes it to UxFileUtils.createFileContent with this
 * query's name and the save action from UxSaveRolesFileQueryMeta. The use case attached to the
 * reply comes from UxRolesFileQueryMeta.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.File;

public class UxRolesFileQuery extends UxAbstractRoleQuery {

    public UxRolesFileQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        OlapDirectoriesResolved directories = queryContext.getResolvedDirectories();
        File roles = directories.getRolesDirectory();
        OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), roles);
        // Unlike UxDownloadRolesFileQuery, there is no existence check here; the file is handed to
        // createFileContent whether or not it exists.
        OlapFile file = fs.create("icCubeRoles.icc-roles");

        String mimeType = queryContext.getMimeTypeByExtension(file.getName());
        UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, file.getName(), mimeType, false);
        UxAction save = UxSaveRolesFileQueryMeta.createAction(queryContext);
        return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper, save);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        reply.withUseCase(UxRolesFileQueryMeta.createUseCase(queryContext));
    }
}
