/*
 * Single meta for the MCP server status query. parseQuery turns the request's table options and
 * download flag into a UxMCPServerStatusQuery. createActions offers refresh and download actions
 * on the status view. createAction builds the entry action, but only when the context has the
 * MCPServerStatus use case.
 */
package rallemex.iccube.ux.admin.queries.runtime.mcp;

import rallemex.iccube.ux.admin.queries.download.UxDownloadQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxMCPServerStatusQueryMeta extends UxMCPServerQueryMeta {
  public static final UxMCPServerStatusQueryMeta MCPServerStatus = new UxMCPServerStatusQueryMeta();

  private UxMCPServerStatusQueryMeta() {
    super(UxConsoleConstants.QueryName.MCPServerStatus);
  }

  @Override
  @Nullable
  public UxUrl helpUrl() {
    return UxUrlConstants.HELP_AI_MCP;
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxTableOptions tableOptions = params.getTableOptions();
    // This flag later decides in executeQuery between a CSV attachment and an on-screen table.
    boolean download = params.getBooleanParameter("download");
    return new UxMCPServerStatusQuery(
      this, params.getRequestId(),
      tableOptions, download
    );
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // The download action is created against this same meta instance.
    return UxArrays.asList(
      UxRefreshQueryMeta.createAction(context),
      UxDownloadQueryMeta.createAction(context, MCPServerStatus)
    );
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.MCPServerStatus);
    // Without the MCPServerStatus use case no entry action is offered, and callers get null.
    if (useCase == null) {
      return null;
    }
    return new UxActionBuilder(context, MCPServerStatus)
      .withUseCase(useCase)
      .build();
  }

}
