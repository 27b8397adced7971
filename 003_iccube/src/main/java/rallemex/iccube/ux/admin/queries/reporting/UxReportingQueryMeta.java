/*
 * Singleton query meta registered under the Reporting query name. It restricts the query to
 * administrators and refuses to parse any request itself.
 */
package rallemex.iccube.ux.admin.queries.reporting;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxReportingQueryMeta extends UxRuntimeQueryMeta {

  public static final UxReportingQueryMeta Reporting = new UxReportingQueryMeta();
  
  private UxReportingQueryMeta() {
    super(UxConsoleConstants.QueryName.Reporting);
  }
  
  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Both the inherited runtime authorization and administrator rights are required.
    return super.isAuthorized(context) &&
           context.isAdministrator();
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // This meta must never be used to parse a request; any call ends in a RuntimeException.
    throw new RuntimeException("internal error : inconsistent Reporting query usage");
  }

}
