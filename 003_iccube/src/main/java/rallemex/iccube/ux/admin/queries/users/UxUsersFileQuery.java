package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.File;

/**
 * Shows the raw users file as content, with a save action, for editing.
 */
public class UxUsersFileQuery extends UxAbstractUserQuery {
  public UxUsersFileQuery(final UxQueryMeta meta, final OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply doExecuteQuery(final UxQueryContext queryContext) {
    final OlapDirectoriesResolved directories = queryContext.getResolvedDirectories();
    final File users = directories.getUsersDirectory();
    final OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), users);
    final OlapFile file = fs.create("icCubeUsers.icc-users");

    final String mimeType = queryContext.getMimeTypeByExtension(file.getName());
    UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, file.getName(), mimeType, false);

    UxAction save = UxSaveUsersFileQueryMeta.createAction(queryContext);

    // As for the download: a tenant does not see (nor overwrite) the users of the other tenants.
    if (queryContext.isWithMultiTenant()) {
      final OlapTenant tenant = queryContext.asRuntimeContext().getDirectoriesResolved().getTenant();
      if (tenant != null) {
        wrapper = UxFileWrapper.forString(file.getName(), "", mimeType);
        save = null;
      }
    }

    return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper, save);
  }

  @Override
  protected void attachUseCase(final UxQueryContext queryContext, final UxPayloadReply reply) {
    reply.withUseCase(UxUsersFileQueryMeta.createUseCase(queryContext));
  }
}
