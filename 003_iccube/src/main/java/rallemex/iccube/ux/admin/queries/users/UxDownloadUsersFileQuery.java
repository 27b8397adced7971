/*
 * Produces the users file as a download attachment. It resolves the users directory, opens a file
 * system over it using the resolved virtual file system, and wraps the file
 * "icCubeUsers.icc-users" with a MIME type chosen from its extension. In multi-tenant mode, when a
 * tenant is present, the attachment keeps the same name and MIME type but carries empty string
 * content instead of the file.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.File;

/**
 * To generate the file containing all users.
 */
public class UxDownloadUsersFileQuery extends UxAbstractUserQuery {
  public UxDownloadUsersFileQuery(final UxQueryMeta meta, final OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply doExecuteQuery(final UxQueryContext queryContext) {
    final OlapDirectoriesResolved directories = queryContext.getResolvedDirectories();
    final File users = directories.getUsersDirectory();
    final OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), users);
    // This fixed name sets both the download name and the extension used for the MIME lookup. It
    // matches the default value of the "file" field offered by the save-users-file action.
    final OlapFile file = fs.create("icCubeUsers.icc-users");
    final String mimeType = queryContext.getMimeTypeByExtension(file.getName());

    final UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, file.getName(), mimeType, false);

    if (queryContext.isWithMultiTenant()) {
      // The tenant comes from the runtime context's resolved directories, not from the directories
      // object resolved at the top of this method.
      final OlapTenant tenant = queryContext.asRuntimeContext().getDirectoriesResolved().getTenant();
      if (tenant != null) {
        // for multi-tenancy
        final UxFileWrapper wrapperEx = UxFileWrapper.forString(file.getName(), "", mimeType);
        return new UxAttachmentReply(wrapperEx, null);
      }
    }
    // Reached when multi-tenancy is off or no tenant is set; the real users file is returned.
    return new UxAttachmentReply(wrapper, null);
  }
}
