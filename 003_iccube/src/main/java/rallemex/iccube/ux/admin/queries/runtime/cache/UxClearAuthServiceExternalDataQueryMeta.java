/*
 * Singleton descriptor for the clear-external-data admin query: it lets only administrators run it
 * and turns the request's tenant parameter into a query instance.
 */
package rallemex.iccube.ux.admin.queries.runtime.cache;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxClearAuthServiceExternalDataQueryMeta extends UxRuntimeQueryMeta {
  public static final UxClearAuthServiceExternalDataQueryMeta ClearAuthServiceExternalData = new UxClearAuthServiceExternalDataQueryMeta();

  private UxClearAuthServiceExternalDataQueryMeta() {
    super(UxConsoleConstants.QueryName.ClearAuthServiceExternalData);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Authorization rests on the administrator flag alone; the inherited check is not consulted
    // here.
    return context.isAdministrator();
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    // The tenant string goes straight into the query, with no trimming or validation.
    String tenant = params.getStringParameter("tenant");
    return new UxClearAuthServiceExternalDataQuery(this, params.getRequestId(), tenant);
  }

}
