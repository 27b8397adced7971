/*
 * Builds UI actions that call another admin query's URL with download=true added. The Download
 * query itself is never parsed: parseQuery always throws. The constructor is private and no
 * instance is created here, so the static createAction methods are its only entry points.
 */
package rallemex.iccube.ux.admin.queries.download;

import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDownloadQueryMeta extends UxAdminQueryMeta {
  public static final String PARAM_DOWNLOAD = "download";

  private UxDownloadQueryMeta() {
    super(UxConsoleConstants.QueryName.Download);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    // Reaching this means a Download query name was routed for parsing; it only exists to build
    // actions.
    throw new RuntimeException("internal error: inconsistent Download query usage");
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxAdminQueryMeta target) {
    // Short form: placement 1 and the target query's own URL.
    return createAction(context, target, null, 1);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxAdminQueryMeta target, @Nullable UxUrl url, int placement) {
    // The action id also serves as the translation key, e.g. a target whose query name is Sessions
    // gives "DownloadSessions".
    final String id = "Download" + target.queryName().name();
    final String caption = context.getUxBabylonService().translateActionCaption(id);

    if (url == null)
      url = target.createQueryUrl();

    // The URL returned by addParam is kept, so the download flag is on whichever URL was chosen.
    url = url.addParam(PARAM_DOWNLOAD, "true");

    return new UxActionBuilder(context, target)
      .withPlacement(placement)
      .withId(id)
      .withCaption(caption)
      .withUrl(url)
      .withReplyAttached(true)
      .build();
  }
}
