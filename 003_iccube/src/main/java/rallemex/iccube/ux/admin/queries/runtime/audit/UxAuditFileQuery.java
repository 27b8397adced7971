/*
 * Shows the content of one audit file. The query resolves the requested path inside the audit
 * directory of the runtime context's virtual file system. It wraps the result as an octet-stream
 * file labelled "audit" and passes it to UxFileUtils to build the reply. The path comes from
 * UxAuditFileQueryMeta.parseQuery, and attachUseCase asks that meta for the use case of the same
 * path, so the reply carries the matching title and actions.
 */
package rallemex.iccube.ux.admin.queries.runtime.audit;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxAuditFileQuery extends UxAdminQuery {
  @Nullable
  private final String filePath;
  
  /**
   * Set only inside executeQuery; it stays null when the path is null or blank, and the wrapper is
   * then built with a null file.
   */
  @Nullable
  private OlapFile file;
  
  
  protected UxAuditFileQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String filePath) {
    super(meta, requestId);
    this.filePath = filePath;
  }
  
  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // resolve the requested file
    
    if( !CdStringUtils.isNullOrBlank(filePath)) {
      // get the audit directory
      
      OlapDirectoriesResolved directories = queryContext.asRuntimeContext().getDirectoriesResolved();
      // The file system is rooted at the audit directory, so the relative path from the request is
      // resolved inside it.
      OlapFileSystem auditRoot = OlapFileSystem.createFileSystem(queryContext.getVfs(), directories.getAuditDirectory());
      
      file = auditRoot.create(filePath);
    }
    
    // create a wrapper for the queried file
    
    String mimeType = "application/octet-stream";
    
    UxFileWrapper wrapper = UxFileWrapper.forOlapFile(file, filePath, "application/octet-stream", "audit", false);
    
    return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper);
  }
  
  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // The use case is built from the raw path, so a null path still produces a use case, just
    // without actions.
    reply.withUseCase(UxAuditFileQueryMeta.createUseCase(queryContext, filePath));
  }
}
