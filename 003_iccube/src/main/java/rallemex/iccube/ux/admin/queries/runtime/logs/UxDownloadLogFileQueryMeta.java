/*
 * Singleton descriptor for downloading a single log file: it marks the reply as an attachment,
 * reuses the log list's authorization, reads the path parameter, and builds URLs and actions that
 * target a given file.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDownloadLogFileQueryMeta extends UxRuntimeQueryMeta {

  public static final UxDownloadLogFileQueryMeta DownloadLogFile = new UxDownloadLogFileQueryMeta();

  private UxDownloadLogFileQueryMeta() {
    super(UxConsoleConstants.QueryName.DownloadLogFile);
  }

  @Override
  public boolean isReplyAttached() {
    return true;
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Delegating to LogFiles keeps the download permission identical to the permission to view the
    // log list.
    return UxLogFilesQueryMeta.LogFiles.isAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    String filePath = params.getStringParameter("path");
    return new UxDownloadLogFileQuery(this, params.getRequestId(), filePath);
  }

  public UxUrl createQueryUrl(String filePath) {
    // For example, the path icCube.log gives this query's base URL with path=icCube.log added,
    // which parseQuery later reads back.
    return createQueryUrl().addParam("path", filePath);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, String filePath) {
    // The action's URL already carries the path, so triggering it runs parseQuery for that same
    // file.
    UxUrl url = DownloadLogFile.createQueryUrl(filePath);
    return new UxActionBuilder(context, DownloadLogFile)
        .withUrl(url)
        .build();
  }

}
