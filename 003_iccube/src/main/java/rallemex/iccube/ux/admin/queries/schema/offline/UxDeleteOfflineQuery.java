/*
 * Deletes one offline snapshot named by the request. A blank name is refused, and the name is
 * resolved through a file system rooted at the offline directory. The result is checked to lie
 * strictly inside that directory before the virtual file system deletes it. The reply reports the
 * boolean returned by that delete call.
 */
package rallemex.iccube.ux.admin.queries.schema.offline;

import rallemex.common.exception.CdError;
import rallemex.common.fs.CdVFileSystem;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.common.action.UxActionPerformed;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxDeleteOfflineQuery extends UxAbstractSchemaQuery {
  @Nullable
  private final String name;

  protected UxDeleteOfflineQuery(@NotNull UxQueryMeta meta,
                                 @NotNull OlapRequestId logId,
                                 @Nullable String name) {
    super(meta, logId);
    this.name = name;
  }

  @Override
  protected UxReply executeQuery(@NotNull UxQueryContext queryContext) {
    // A null, empty or whitespace-only name stops here with SNAPSHOT_MISSING, before any file
    // system is created.
    if (CdStringUtils.isNullOrBlank(name)) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.SNAPSHOT_MISSING));
    }

    OlapDirectoriesResolved directories = queryContext.getResolvedDirectories();
    CdVFileSystem vfs = directories.getVfs();
    File snapshots = directories.getOfflineDirectory();
    OlapFileSystem fs = OlapFileSystem.createFileSystem(vfs, snapshots);
    OlapFile snapshot = fs.create(name);
    // The containment check runs before deleting. A name that normalizes to somewhere outside the
    // offline directory, or onto the directory itself, is answered with SNAPSHOT_UNKNOWN and
    // nothing is removed.
    if (!isWithinDirectory(snapshots, snapshot.__getUnderlying())) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.SNAPSHOT_UNKNOWN, name));
    }
    boolean deleted = vfs.delete(snapshot.__getUnderlying());
    OlapLoggers.UX_REQUEST.debug("[UX] schema snapshot deleted [" + name + "] [" + deleted + "]");
    return UxReply.actionSuccess(new UxActionPerformed(deleted));
  }

  /**
   * Both paths are made absolute and normalized, then compared by path elements. With base
   * /data/offline, /data/offline/s1 passes, while /data/conf (from ../conf), /data/offline2 and
   * /data/offline itself are all rejected.
   */
  private static boolean isWithinDirectory(@NotNull File directory, @NotNull File file) {
    Path base = directory.toPath().toAbsolutePath().normalize();
    Path target = file.toPath().toAbsolutePath().normalize();
    return target.startsWith(base) && !target.equals(base);
  }
}
