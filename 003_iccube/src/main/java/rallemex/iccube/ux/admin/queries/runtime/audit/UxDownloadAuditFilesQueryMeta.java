/*
 * Describes the download-all query. The single DownloadAuditFiles instance creates a
 * UxDownloadAuditFilesQuery that needs nothing beyond the request id. It flags its reply as
 * attached and reuses the audit list's authorization.
 */
package rallemex.iccube.ux.admin.queries.runtime.audit;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDownloadAuditFilesQueryMeta extends UxRuntimeQueryMeta {
  public static final UxDownloadAuditFilesQueryMeta DownloadAuditFiles = new UxDownloadAuditFilesQueryMeta();
  
  
  private UxDownloadAuditFilesQueryMeta() {
    super(UxConsoleConstants.QueryName.DownloadAuditFiles);
  }
  
  @Override
  public boolean isReplyAttached() {
    // True because the query returns the zip as a UxAttachmentReply.
    return true;
  }
  
  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Same administrator requirement as the list, so anyone who can see the files can download
    // them all.
    return UxAuditFilesQueryMeta.AuditFiles.isAuthorized(context);
  }
  
  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    return new UxDownloadAuditFilesQuery(this, params.getRequestId());
  }
  
  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    return new UxActionBuilder(context, DownloadAuditFiles)
        .build();
  }
}
