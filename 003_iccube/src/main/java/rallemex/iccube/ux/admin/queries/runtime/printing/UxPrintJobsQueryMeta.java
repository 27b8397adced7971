/*
 * Defines the print jobs listing query: it parses optional table options into a UxPrintJobsQuery
 * and offers a refresh action. It also builds an action that opens the PrintJobs use case.
 * Grouping and administrator authorization come from UxPrintServerQueryMeta.
 */
package rallemex.iccube.ux.admin.queries.runtime.printing;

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

public class UxPrintJobsQueryMeta extends UxPrintServerQueryMeta {
  public static final UxPrintJobsQueryMeta PrintJobs = new UxPrintJobsQueryMeta();

  private UxPrintJobsQueryMeta() {
    super(UxConsoleConstants.QueryName.PrintJobs);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // Refresh is the only action on the print jobs page.
    return UxArrays.asList(UxRefreshQueryMeta.createAction(context));
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    final UxTableOptions tableOptions = params.getTableOptions();

    return new UxPrintJobsQuery(this, params.getRequestId(), tableOptions);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    final UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.PrintJobs);
    // When the context has no PrintJobs use case, no action is built and callers get null, as the
    // annotation warns.
    if (useCase == null) {
      return null;
    }

    return new UxActionBuilder(context, PrintJobs).withUseCase(useCase).build();
  }
}
