/*
 * Packs the whole audit directory into a temporary zip and returns it as a timestamped download.
 * executeQuery resolves the audit root and creates a temporary file in the configured tmp
 * directory. It zips the root's underlying content into that file without the root folder itself,
 * then reopens the zip through a file system rooted at the zip's parent so it can be wrapped. An
 * IOException at any step is logged and answered with a FILE_IO_ERROR reply.
 */
package rallemex.iccube.ux.admin.queries.runtime.audit;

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

public class UxDownloadAuditFilesQuery extends UxAdminQuery {
  protected UxDownloadAuditFilesQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }
  
  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // get the audit directory
    
    OlapDirectoriesResolved directories = queryContext.asRuntimeContext().getDirectoriesResolved();
    OlapFileSystem auditRoot = OlapFileSystem.createFileSystem(queryContext.getVfs(), directories.getAuditDirectory());
    // When create returns null, null is passed to zip below as the source.
    OlapFile root = auditRoot.create("");
    
    // creates a zip with all the audit files
    
    try {
      CdVFileSystem vfs = directories.getVfs();
      File tmpDirectory = directories.getTmpDirectory();
      
      // creates the zip file
      
      File zip = vfs.createTmpFileForDownload(tmpDirectory, "zip");
      
      // compress
      
      vfs.zip(CdZipOptions.withoutRoot(), zip, root != null ? root.__getUnderlying() : null);
      
      // wrap the result zip file
      
      String mimeType = queryContext.getMimeTypeByExtension(zip.getName());
      
      // The zip lives in the tmp directory, outside the audit root, so a separate file system
      // rooted at its parent is needed to obtain an OlapFile for the wrapper.
      OlapFileSystem fs = OlapFileSystem.createFileSystem(directories.getVfs(), zip.getParentFile());
      OlapFile zipFile = fs.create(zip.getName());
      UxFileWrapper wrapper = UxFileWrapper.forOlapFile(zipFile, zip.getName(), mimeType, true);

      // SimpleDateFormat without an explicit locale or zone uses the JVM defaults, so the month
      // abbreviation and hour depend on the server settings.
      String date = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss").format(new Date());
      // The name offered to the client is a fixed prefix, the timestamp and ".zip", not the
      // temporary file's own name.
      String attachmentName = "icCube.audit." + date + ".zip";

      return new UxAttachmentReply(wrapper, attachmentName);
    } catch (IOException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] unexpected error while compressing the audit files", ex);
      
      return UxReply.error(queryContext,
          CdError.create(UxErrorCode.FILE_IO_ERROR, "icCube.audit", ex.getMessage()));
    }
  }
  
}
