/*
 * Describes the server status admin query: a single shared instance reads the table options and
 * download flag from a request into a UxServerStatusQuery, lists the actions shown beside the
 * status table, and builds the action that opens it. That action exists only when the ServerStatus
 * use case is available to the context, and a license registration action joins the list only when
 * the license content flags a renewal.
 */
package rallemex.iccube.ux.admin.queries.runtime.status;

import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.ux.admin.queries.download.UxDownloadQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.action.UxActionUtils;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.lix.UxRegisterLixQueryMeta;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxServerStatusQueryMeta extends UxRuntimeQueryMeta {
  /**
   * Only instance, since the constructor is private; referred to by the download action and by the
   * status action.
   */
  public static final UxServerStatusQueryMeta ServerStatus = new UxServerStatusQueryMeta();

  //----------------------------------------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------------------------------------

  private UxServerStatusQueryMeta() {
    super(UxConsoleConstants.QueryName.ServerStatus);
  }

  //----------------------------------------------------------------------------------------------
  // Parameters
  //----------------------------------------------------------------------------------------------

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxTableOptions tableOptions = params.getTableOptions();
    // Boolean download parameter; when set the query returns a CSV attachment instead of a table.
    boolean download = params.getBooleanParameter("download");
    return new UxServerStatusQuery(this, params.getRequestId(), tableOptions, download);
  }

  //----------------------------------------------------------------------------------------------
  // Actions
  //----------------------------------------------------------------------------------------------

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // Fixed order: refresh, download of this status, garbage collection, thread dump, then
    // out-of-memory reset.
    List<UxAction> actions = UxArrays.asList(new UxAction[]{
        UxRefreshQueryMeta.createAction(context),
        UxDownloadQueryMeta.createAction(context, ServerStatus),
        UxPerformGcQueryMeta.createAction(context),
        UxThreadDumpQueryMeta.createAction(context),
        UxResetOomQueryMeta.createAction(context)
    });

    // License
    IcCubeServerApplicationContext appContext = context.getApplicationContext();
    OlapEngineApplicationContext engineAppContext = appContext.getOlapEngineApplicationContext();
    OlapEngineComponent engineComponent = engineAppContext.getOlapEngineComponent();
    OlapLixContent lix = engineComponent.getLixContent();
    // The register-license action is appended only when the license renewal flag is set, read from
    // the same engine component that the status table uses for its expiry row.
    if (lix.renewal.get()) {
      UxActionUtils.addActions(actions, UxRegisterLixQueryMeta.createAction(context));
    }

    return actions;
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.ServerStatus);
    // Without the ServerStatus use case no action is built and null is returned, so callers must
    // handle a missing action.
    if (useCase == null) {
      return null;
    }

    return new UxActionBuilder(context, ServerStatus)
        .withUseCase(useCase)
        .build();
  }
}
