/*
 * Admin query that packs the log directory into a temporary zip file and returns it as an
 * attachment whose name contains the current time. The zip is created in the resolved tmp
 * directory through the virtual file system, then reopened as an OlapFile so the shared file
 * wrapper can serve it. An IOException during this work is logged and turned into a file I/O error
 * reply instead of propagating.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.common.exception.CdError;
import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.CdZipOptions;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UxDownloadLogFilesQuery extends UxAdminQuery {

  protected UxDownloadLogFilesQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // life saver
    //
    OlapFileSystem logRoot = queryContext.getLogRoot();
    // The empty path is resolved against the log root and used as the directory to zip; when there
    // is no log root it stays null.
    OlapFile root = logRoot != null ? logRoot.create("") : null;

    try {
      // files will be zipped in 'tmp'
      //
      OlapDirectoriesResolved directories = queryContext.getResolvedDirectories();
      CdVFileSystem vfs = directories.getVfs();
      File tmpDirectory = directories.getTmpDirectory();
      File zip = vfs.createTmpFileForDownload(tmpDirectory, "zip");
      // The underlying file of the log root, not its OlapFile wrapper, is what gets handed to zip.
      vfs.zip(CdZipOptions.withoutRoot(), zip, root != null ? root.__getUnderlying() : null);

      // file wrapper
      //
      String mimeType = queryContext.getMimeTypeByExtension(zip.getName());
      // A file system rooted at the zip's parent directory lets the zip be addressed by its bare
      // name, like any other OlapFile.
      OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), zip.getParentFile());
      OlapFile zipFile = fs.create(zip.getName());
      // The flag passed here is true, whereas the single-file download passes false.
      UxFileWrapper wrapper = UxFileWrapper.forOlapFile(zipFile, zip.getName(), mimeType, true);

      // attachment
      //
      String date = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss").format(new Date()); //NON-NLS
      String attachmentName = "icCube.logs." + date + ".zip"; //NON-NLS
      return new UxAttachmentReply(wrapper, attachmentName);
    } catch (IOException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] unexpected error while compressing the log files", ex);
      // The error carries the fixed name icCube.logs plus the exception message.
      return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, "icCube.logs", ex.getMessage()));
    }
  }

}
