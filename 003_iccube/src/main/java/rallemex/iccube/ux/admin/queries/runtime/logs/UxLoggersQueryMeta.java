/*
 * Registers the loggers query as one shared instance with refresh and restore-defaults actions,
 * and builds a UxLoggersQuery from each request's table options.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxLoggersQueryMeta extends UxRuntimeQueryMeta {
  public static final UxLoggersQueryMeta Loggers = new UxLoggersQueryMeta();

  private UxLoggersQueryMeta() {
    super(UxConsoleConstants.QueryName.Loggers);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Reuses the log files rule, so the same administrators are admitted to both pages.
    return UxLogFilesQueryMeta.LogFiles.isAuthorized(context);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // The restore entry comes from UxRestoreLogLevelsQueryMeta.createAction, which is marked
    // nullable.
    return UxArrays.asList(
      UxRefreshQueryMeta.createAction(context),
      UxRestoreLogLevelsQueryMeta.createAction(context)
    );
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // Table options may be null; UxLoggersQuery combines them with its default sort by name.
    UxTableOptions tableOptions = params.getTableOptions();
    return new UxLoggersQuery(this, params.getRequestId(), tableOptions);
  }
}
