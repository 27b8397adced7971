/*
 * Serves the tenants definitions file for viewing in the console. It resolves the tenants
 * directory, opens a file system over it using the resolved VFS, and wraps the fixed file
 * icCubeTenants.icc-tenants with a MIME type chosen from its extension. UxFileUtils then builds
 * the reply under this query's name, and the attached use case comes from UxTenantsFileQueryMeta.
 */
package rallemex.iccube.ux.admin.queries.tenants;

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

public class UxTenantsFileQuery extends UxAbstractTenantQuery {

    public UxTenantsFileQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {

        OlapDirectoriesResolved directories = queryContext.getResolvedDirectories();
        File tenants = directories.getTenantsDirectory();
        OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), tenants);

        // Same file name that UxSaveTenantsFileQueryMeta prefills in its file field.
        OlapFile file = fs.create("icCubeTenants.icc-tenants");

        // The MIME type is looked up from the file name's extension, so renaming the file changes
        // how the content is typed.
        String mimeType = queryContext.getMimeTypeByExtension(file.getName());

        UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, file.getName(), mimeType, false);
        // No save action is offered for the tenants file
        UxAction save = null;

        return UxFileUtils.createFileContent(queryContext, this.meta.queryName(), wrapper, save);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
         reply.withUseCase(UxTenantsFileQueryMeta.createUseCase(queryContext));
    }

}
