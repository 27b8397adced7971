/*
 * Describes the download-offline query as a single shared instance. It parses the name parameter,
 * shares the offline list's authorization, and builds the URL-only action used by the offline info
 * use case.
 */
package rallemex.iccube.ux.admin.queries.schema.offline;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxDownloadOfflineQueryMeta extends UxAbstractSchemaQueryMeta {
  public final static UxDownloadOfflineQueryMeta DownloadOffline = new UxDownloadOfflineQueryMeta();

  private UxDownloadOfflineQueryMeta() {
    super(UxConsoleConstants.QueryName.DownloadOffline);
  }

  @Override
  public boolean isReplyAttached() {
    return true;
  }

  @Override
  public boolean isAuthorized(@NotNull UxQueryContext context) {
    return UxOfflinesQueryMeta.Offlines.isAuthorized(context);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // A missing name is passed through as null and is answered with FILE_NOT_FOUND when the query
    // runs.
    String name = params.getStringParameter("name");
    return new UxDownloadOfflineQuery(this, params.getRequestId(), name);
  }

  @NotNull
  public UxUrl createQueryUrl(@NotNull String name) {
    return createQueryUrl().addParam("name", name);
  }

  @Nullable
  public static UxAction createAction(@NotNull UxQueryContext context, @NotNull String name) {
    UxUrl url = DownloadOffline.createQueryUrl(name);
    // Unlike the delete action, this one carries only the URL, with no confirmation step and no
    // continuation.
    return new UxActionBuilder(context, DownloadOffline)
            .withUrl(url)
            .build();
  }
}
