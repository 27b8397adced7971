/*
 * Describes the offline info query as a single shared instance. It parses the name and table
 * options, shares the offline list's authorization, and builds the use case that the info query
 * attaches to its reply. That use case carries restore, download and delete actions for the named
 * snapshot, plus a title linking back to the Offlines use case.
 */
package rallemex.iccube.ux.admin.queries.schema.offline;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxRestoreOfflineQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxOfflineInfoQueryMeta extends UxAbstractSchemaQueryMeta {
  public final static UxOfflineInfoQueryMeta OfflineInfo = new UxOfflineInfoQueryMeta();

  private UxOfflineInfoQueryMeta() {
    super(UxConsoleConstants.QueryName.OfflineInfo);
  }

  @Override
  public boolean isAuthorized(@NotNull UxQueryContext context) {
    return UxOfflinesQueryMeta.Offlines.isAuthorized(context);
  }

  @Override
  public List<UxAction> createActions(@NotNull UxQueryContext context) {
    // The base action list is empty; createUseCase appends the per-snapshot actions to the list
    // returned here.
    return UxArrays.asList();
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    String name = params.getStringParameter("name");
    // The request's table options are passed on to the query, which completes them with defaults.
    UxTableOptions tableOptions = params.getTableOptions();
    return new UxOfflineInfoQuery(this, params.getRequestId(), name, tableOptions);
  }

  @NotNull
  public UxUrl createQueryUrl(@NotNull String offline) {
    return createQueryUrl().addParam("name", offline);
  }

  @NotNull
  public static UxUseCase createUseCase(@NotNull UxQueryContext context,
                                        @Nullable String offline) {
    UxBabylonService babylon = context.getUxBabylonService();
    // actions stays null when no offline name is given, so the use case is then built without
    // actions.
    List<UxAction> actions = null;
    if (offline != null) {
      // Actions are appended in the order restore, download, delete.
      actions = OfflineInfo.createActions(context);
      actions.add(UxRestoreOfflineQueryMeta.createAction(context, offline));
      actions.add(UxDownloadOfflineQueryMeta.createAction(context, offline));
      actions.add(UxDeleteOfflineQueryMeta.createAction(context, offline));
    }

    // The id joins the use-case name and the offline name, for example OfflineInfo-sales. The same
    // info URL serves both as the use-case URL and as the bookmark in the extra title placed under
    // the Offlines use case.
    return new UxUseCaseBuilder(context, OfflineInfo)
            .withId(UxAdminUseCaseName.OfflineInfo.name() + "-" + offline)
            .withCaption(babylon.translateUseCaseCaption(UxAdminUseCaseName.OfflineInfo.name()))
            .withUrl(OfflineInfo.createQueryUrl(offline))
            .withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxAdminUseCaseName.Offlines),
                    offline,
                    UxAdminUseCaseRepository.asBookmark(OfflineInfo.createQueryUrl(offline))))
            .withActions(actions)
            .build(true);
  }
}
