/*
 * Returns an offline snapshot directory as a zip attachment. The name is resolved under the
 * offline directory and rejected unless it lies strictly inside it, exists and is a directory. The
 * directory is then compressed into a temporary file in the tmp directory. That temporary file is
 * wrapped for download and returned under the requested name plus .zip.
 */
package rallemex.iccube.ux.admin.queries.schema.offline;

import rallemex.common.exception.CdError;
import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.CdZipOptions;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.directories.OlapDirectoriesResolved;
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
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxDownloadOfflineQuery extends UxAbstractSchemaQuery {
  @Nullable
  private final String name;

  protected UxDownloadOfflineQuery(@NotNull UxQueryMeta meta,
                                   @NotNull OlapRequestId logId,
                                   @Nullable String name) {
    super(meta, logId);
    this.name = name;
  }

  @Override
  protected UxReply executeQuery(@NotNull UxQueryContext queryContext) {
    // Null or blank names, names escaping the offline directory and missing snapshots all return
    // FILE_NOT_FOUND, so the caller gets the same code for each of these cases.
    if (CdStringUtils.isNullOrBlank(name)) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_NOT_FOUND, name));
    }

    OlapDirectoriesResolved directories = queryContext.getResolvedDirectories();
    File offlines = directories.getOfflineDirectory();
    OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), offlines);
    OlapFile snapshot = fs.create(name);
    if (!isWithinDirectory(offlines, snapshot.__getUnderlying())) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_NOT_FOUND, name));
    }
    if (!snapshot.exists()) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_NOT_FOUND, name));
    }
    // Only directories are zipped; a plain file with the given name yields FILE_NOT_DIRECTORY.
    if (!snapshot.isDirectory()) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_NOT_DIRECTORY, name));
    }

    CdVFileSystem vfs = directories.getVfs();
    File tmpDirectory = directories.getTmpDirectory();
    File out;
    // If the temporary file cannot be created, the reply is FILE_IO_ERROR with the exception
    // message, and nothing needs cleaning up.
    try {
      out = vfs.createTmpFileForDownload(tmpDirectory, "zip");
    } catch (IOException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] could not create the snapshot zip", ex);
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, name, ex.getMessage()));
    }
    try {
      // On a compression failure, the partly written zip is deleted before the error reply is
      // returned.
      vfs.zip(CdZipOptions.withoutRoot(), out, new File[]{snapshot.__getUnderlying()});
    } catch (IOException ex) {
      vfs.delete(out);
      OlapLoggers.UX_REQUEST.error("[UX] unexpected error while compressing the snapshot [" + name + "]", ex);
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, "[" + name + "]", ex.getMessage()));
    }

    // The mime type is derived from the name of the temporary file created with the zip suffix
    // above.
    String mimeType = queryContext.getMimeTypeByExtension(out.getName());
    // The temporary zip is reopened through a file system rooted at its own parent folder so it
    // can be handed to UxFileWrapper as an OlapFile.
    OlapFileSystem outFileSystem = OlapFileSystem.createFileSystem(directories.getVfs(), out.getParentFile());
    OlapFile zipFile = outFileSystem.create(out.getName());
    UxFileWrapper wrapper = UxFileWrapper.forOlapFile(zipFile, snapshot.getName() + ".zip", mimeType, true);
    // For a request name of sales, the attachment is called sales.zip.
    String attachmentName = name + ".zip";
    return new UxAttachmentReply(wrapper, attachmentName);
  }

  private static boolean isWithinDirectory(@NotNull File directory, @NotNull File file) {
    Path base = directory.toPath().toAbsolutePath().normalize();
    Path target = file.toPath().toAbsolutePath().normalize();
    return target.startsWith(base) && !target.equals(base);
  }
}
