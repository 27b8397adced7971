/*
 * Returns one audit file as a plain-text attachment. The path parsed by
 * UxDownloadAuditFileQueryMeta is resolved inside the audit directory. If that yields a file, it
 * is wrapped and sent; otherwise the reply is a FILE_NOT_FOUND error naming the path.
 */
package rallemex.iccube.ux.admin.queries.runtime.audit;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxDownloadAuditFileQuery extends UxAdminQuery {
  @Nullable
  private final String filePath;
  
  
  protected UxDownloadAuditFileQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String filePath) {
    super(meta, requestId);
    this.filePath = filePath;
  }
  
  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // Stays null for a null or blank path, which sends control to the error branch below.
    OlapFile file = null;
    
    // get the audit directory
    
    if( !CdStringUtils.isNullOrBlank(filePath)) {
      OlapDirectoriesResolved directories = queryContext.asRuntimeContext().getDirectoriesResolved();
      OlapFileSystem auditRoot = OlapFileSystem.createFileSystem(queryContext.getVfs(), directories.getAuditDirectory());
      
      file = auditRoot.create(filePath);
    }
    
    // creates the reply
    
    if( file != null) {
      UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, filePath, "text/plain", false);
      
      return new UxAttachmentReply(wrapper, null);
    }
    else
      return UxReply.error(queryContext,
          CdError.create(UxErrorCode.FILE_NOT_FOUND, filePath));
  }
}
