/*
 * Describes the single-file download query. The shared DownloadAuditFile instance parses the
 * "path" parameter and marks its reply as attached. It reuses the audit list's authorization and
 * builds the URL and action that UxAuditFileQueryMeta appends to each file's use case.
 */
package rallemex.iccube.ux.admin.queries.runtime.audit;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDownloadAuditFileQueryMeta extends UxRuntimeQueryMeta {
  public static final UxDownloadAuditFileQueryMeta DownloadAuditFile = new UxDownloadAuditFileQueryMeta();
  
  
  private UxDownloadAuditFileQueryMeta() {
    super(UxConsoleConstants.QueryName.DownloadAuditFile);
  }

  @Override
  public boolean isReplyAttached() {
    // Returns true so the reply is flagged as attached, matching the UxAttachmentReply the query
    // returns.
    return true;
  }
  
  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return UxAuditFilesQueryMeta.AuditFiles.isAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    String filePath = params.getStringParameter("path");
    
    return new UxDownloadAuditFileQuery(this, params.getRequestId(), filePath);
  }
  
  /**
   * Adds the same "path" parameter that parseQuery reads back.
   */
  public UxUrl createQueryUrl(String filePath) {
    return createQueryUrl().addParam("path", filePath);
  }
  
  @Nullable
  public static UxAction createAction(UxQueryContext context, String filePath) {
    UxUrl url = DownloadAuditFile.createQueryUrl(filePath);
    
    return new UxActionBuilder(context, DownloadAuditFile)
        .withUrl(url)
        .build();
  }
}
