/*
 * Singleton descriptor for the download-all-logs query: it flags the reply as an attachment, takes
 * its authorization from the log list, and builds a query and a parameterless action that carry
 * only the request id.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDownloadLogFilesQueryMeta extends UxRuntimeQueryMeta {

  public static final UxDownloadLogFilesQueryMeta DownloadLogFiles = new UxDownloadLogFilesQueryMeta();

  private UxDownloadLogFilesQueryMeta() {
    super(UxConsoleConstants.QueryName.DownloadLogFiles);
  }

  @Override
  public boolean isReplyAttached() {
    // The reply is marked as attached, as it is for the single-file download.
    return true;
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // This is the same rule as for listing the logs, so anyone who can see the list can also
    // download all of it.
    return UxLogFilesQueryMeta.LogFiles.isAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    return new UxDownloadLogFilesQuery(this, params.getRequestId());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    return new UxActionBuilder(context, DownloadLogFiles)
        .build();
  }

}
