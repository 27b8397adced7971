/*
 * Serves the administrator-only dashboards table and the toolbar around it. One shared instance is
 * used. `isAuthorized` adds an administrator check on top of the runtime-query rules.
 * `createActions` reads the docs repository's dashboards info and installed version to build
 * navigation, maintenance and install actions. `createFileUpload` offers a single zip upload with
 * a backup flag, and `parseQuery` turns a request into a table query carrying its id and table
 * options. Each method works only from the context or params it is given, and nothing is kept
 * between calls.
 */
package rallemex.iccube.ux.admin.queries.dashboards;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsDashboardsInfo;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsDashboardsVersion;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.docs.UxDocsQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsRepositoryType;
import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.dashboards.UxDashboardsHomeQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDashboardsTableQueryMeta extends UxRuntimeQueryMeta {

  /**
   * This is the only instance, since the constructor is private; other code refers to this
   * constant.
   */
  public static final UxDashboardsTableQueryMeta DashboardsTable  = new UxDashboardsTableQueryMeta();

  private UxDashboardsTableQueryMeta() {
    super(UxConsoleConstants.QueryName.DashboardsTable);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Both checks must pass, so a non-administrator is refused even when the runtime-query rules
    // would allow access.
    return super.isAuthorized(context) && context.isAdministrator();
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    OlapDocsActualRepository repository = context.getDocsRepository();
    // The same repository request context is used for both the dashboards info and the
    // installed-version lookup below.
    IOlapDocsRequestContext repReqCtxt = context.createRepositoryContext(Boolean.valueOf(true));
    OlapDocsDashboardsInfo info = repository.getDashboardsInfo(repReqCtxt);
    // The shared and user report locations come from the dashboards info as simple paths. Each
    // becomes an action that navigates into the web docs repository at that path.
    UxAction sharedReports = UxDocsQueryMeta.createNavigateAction(context, "NavigateToPathSharedReports", UxDocsRepositoryType.WEB_DOCS, OlapPath.createFromSimplePath(info.sharedReports));
    UxAction userReports = UxDocsQueryMeta.createNavigateAction(context, "NavigateToPathUserReports"  , UxDocsRepositoryType.WEB_DOCS, OlapPath.createFromSimplePath(info.userReports));
    UxAction deleteAllBackups = UxDashboardsDeleteAllBackupsQueryMeta.createAction(context);
    // The installed version decides whether an open-dashboards action is offered.
    OlapDocsDashboardsVersion version = repository.getInstalledDashboardsVersion(repReqCtxt);
    UxBabylonService babylon = context.getUxBabylonService();
    // When no installed version is reported, `openDashboards` stays null. Otherwise it opens the
    // dashboards application URL externally in placement 1, with a translated caption.
    UxAction openDashboards = (version != null) ? new UxActionBuilder(context, UxDashboardsHomeQueryMeta.DashboardsHome)
      .withPlacement(1)
      .withId("OpenDashboards")
      .withCaption(babylon.translate("openDashboards"))
      .withUrl(UxUrlConstants.APP_URL_DASHBOARDS)
      .withContinuation(UxActionContinuationKind.OPEN_EXTERNAL)
      .build() : null;
    // The argument order sets the order of the actions in the returned list: refresh first and the
    // dashboards-install upload last.
    return UxArrays.asList(UxRefreshQueryMeta.createAction(context), sharedReports, userReports, deleteAllBackups, openDashboards, UxDashboardsInstallVersionQueryMeta.createAction(context)
      , UxUploadFileQueryMeta.createActionForDashboardsInstall(context));
  }

  @Override
  @Nullable
  public UxFileUploadMeta createFileUpload(UxQueryContext context) {
    // An upload is offered only when the caller passes this query's administrator check and the
    // generic upload query's own authorization. Otherwise null is returned and no upload is
    // described.
    if (isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context)) {
      UxBabylonService babylon = context.getUxBabylonService();
      String caption = babylon.translate("backup.dashboard");
      UxHelpText description = babylon.translateWizardDescription("backup.dashboard");
      String okCancel = babylon.translate("action.caption.UploadFile.DASHBOARDS.okCancel");
      // The upload takes one file of the dashboards type with a zip extension. It carries a
      // boolean "backup" field whose initial value is true, with a translated caption and wizard
      // description.
      return new UxFileUploadMeta(UxFileUploadCardinality.SINGLE, UxFileType.DASHBOARDS, "zip", okCancel, new UxField("backup", caption, description, new UxFieldMeta(UxFieldTypes.BOOLEAN, true, false, false), new UxFieldValue(Boolean.valueOf(true))));
    }
    return null;
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxTableOptions tableOptions = params.getTableOptions();
    // The request id and table options from the params are handed unchanged to the table query
    // that does the work.
    return new UxDashboardsTableQuery(this, params.getRequestId(), tableOptions);
  }


}
