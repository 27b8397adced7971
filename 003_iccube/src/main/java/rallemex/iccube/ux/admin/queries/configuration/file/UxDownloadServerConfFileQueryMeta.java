/*
 * Singleton metadata for the download query. It parses the "file" parameter into a
 * UxDownloadServerConfFileQuery, builds URLs and UI actions that carry the type name in that
 * parameter, and marks the reply as an attachment. Authorization is delegated to the
 * ServerConfFile query metadata, so both queries share the same access rule.
 */
package rallemex.iccube.ux.admin.queries.configuration.file;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxDownloadServerConfFileQueryMeta extends UxRuntimeQueryMeta {
  public static final UxDownloadServerConfFileQueryMeta DownloadServerConfFile = new UxDownloadServerConfFileQueryMeta();

  private UxDownloadServerConfFileQueryMeta() {
    super(UxConsoleConstants.QueryName.DownloadServerConfFile);
  }

  @Override
  public boolean isReplyAttached() {
    return true;
  }

  @Override
  public boolean isAuthorized(@NotNull UxQueryContext context) {
    // Same check as the configuration-file view: the parent configuration query's rule plus
    // administrator rights.
    return UxServerConfFileQueryMeta.ServerConfFile.isAuthorized(context);
  }

  @NotNull
  @Override
  public UxQuery parseQuery(@NotNull UxServerRequestParams params) {
    String fileType = params.getStringParameter("file");
    return new UxDownloadServerConfFileQuery(this, params.getRequestId(), fileType);
  }

  @NotNull
  public UxUrl createQueryUrl(@NotNull UxServerConfFileType fileType) {
    // The parameter value is the enum constant name; for example, ConfNotifs gives
    // file=ConfNotifs, which parseQuery reads back and the query parses with valueOf.
    return createQueryUrl().addParam("file", fileType.name());
  }

  @Nullable
  public static UxAction createAction(@NotNull UxQueryContext context, @NotNull UxServerConfFileType fileType) {
    // The action always targets the shared DownloadServerConfFile instance, so this static helper
    // needs no instance of its own.
    UxUrl url = DownloadServerConfFile.createQueryUrl(fileType);
    return new UxActionBuilder(context, DownloadServerConfFile)
        .withUrl(url)
        .build();
  }
}
