/*
 * Singleton metadata for the configuration-file view query. It parses the "file" parameter into a
 * UxServerConfFileQuery, builds the query URL carrying the type name, and supplies per-type UI
 * actions that link to the download query. Access requires both the parent configuration query's
 * authorization and administrator rights; the download query reuses this check.
 */
package rallemex.iccube.ux.admin.queries.configuration.file;

import rallemex.iccube.ux.admin.queries.configuration.properties.UxServerConfQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxServerConfFileQueryMeta extends UxServerConfQueryMeta {
  public static final UxServerConfFileQueryMeta ServerConfFile = new UxServerConfFileQueryMeta();

  private UxServerConfFileQueryMeta() {
    super(UxConsoleConstants.QueryName.ServerConfFile);
  }

  @Override
  public boolean isAuthorized(@NotNull UxQueryContext context) {
    return super.isAuthorized(context) && context.isAdministrator();
  }

  @Nullable
  public List<UxAction> createActions(@NotNull UxQueryContext context, @NotNull UxServerConfFileType fileType) {
    // Conf and ConfNotifs each get a single action that downloads the same type, while Unknown
    // gets null instead of a list.
    switch (fileType) {
      case Conf:
        return Arrays.asList(
            UxDownloadServerConfFileQueryMeta.createAction(context, UxServerConfFileType.Conf)
        );
      case ConfNotifs:
        return Arrays.asList(
            UxDownloadServerConfFileQueryMeta.createAction(context, UxServerConfFileType.ConfNotifs)
        );
      case Unknown:
        return null;
    }
    return super.createActions(context);
  }

  @NotNull
  @Override
  public UxQuery parseQuery(@NotNull UxServerRequestParams params) {
    String fileType = params.getStringParameter("file");
    return new UxServerConfFileQuery(this, params.getRequestId(), fileType);
  }

  @NotNull
  public UxUrl createQueryUrl(@NotNull UxServerConfFileType fileType) {
    // Uses the same file=<constant name> format as the download URL, so the two queries accept the
    // same values.
    return createQueryUrl().addParam("file", fileType.name());
  }
}
