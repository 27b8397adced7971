/*
 * Registers the log files query as a single shared instance. Only administrators may run it, it
 * offers refresh and download actions, and it builds a UxLogFilesQuery from each request's table
 * options.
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

public class UxLogFilesQueryMeta extends UxRuntimeQueryMeta {
  public static final UxLogFilesQueryMeta LogFiles = new UxLogFilesQueryMeta();

  private UxLogFilesQueryMeta() {
    super(UxConsoleConstants.QueryName.LogFiles);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // The loggers, restore and save metas all call this method, so tightening it also tightens
    // those three.
    return super.isAuthorized(context) && context.isAdministrator();
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    return UxArrays.asList(
      UxRefreshQueryMeta.createAction(context),
      UxDownloadLogFilesQueryMeta.createAction(context)
    );
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // Table options may be absent; UxLogFilesQuery accepts null and falls back to its default
    // sort.
    UxTableOptions tableOptions = params.getTableOptions();
    return new UxLogFilesQuery(this, params.getRequestId(), tableOptions);
  }
}
