/*
 * Registers the print server status query: one shared instance turns request parameters into a
 * UxPrintServerStatusQuery and supplies the actions shown alongside its result.
 */
package rallemex.iccube.ux.admin.queries.runtime.printing;

import rallemex.iccube.ux.admin.queries.download.UxDownloadQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxPrintServerStatusQueryMeta extends UxPrintServerQueryMeta {

  /**
   * The only instance, since the constructor is private; createActions and createAction both
   * reference it.
   */
  public static final UxPrintServerStatusQueryMeta PrintServerStatus = new UxPrintServerStatusQueryMeta();

  private UxPrintServerStatusQueryMeta() {
    super(UxConsoleConstants.QueryName.PrintServerStatus);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    UxTableOptions tableOptions = params.getTableOptions();
    // The download flag switches the query from a displayed table to a CSV attachment.
    boolean download = params.getBooleanParameter("download");

    return new UxPrintServerStatusQuery(this, params.getRequestId(), tableOptions, download);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // Refresh, download and restart actions accompany the status table, in this order.
    return UxArrays.asList(
        UxRefreshQueryMeta.createAction(context),
        UxDownloadQueryMeta.createAction(context, PrintServerStatus),
        UxPrintServerRestartQueryMeta.createAction(context)
    );
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.PrintServerStatus);
    // Returns null when the context has no PrintServerStatus use case, so callers must handle a
    // missing action.
    if (useCase == null) {
      return null;
    }

    return new UxActionBuilder(context, PrintServerStatus)
        .withUseCase(useCase)
        .build();
  }
}
