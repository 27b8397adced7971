/*
 * Base for print server queries: they are grouped under "printServer" and require both the runtime
 * meta's authorization and administrator rights.
 */
package rallemex.iccube.ux.admin.queries.runtime.printing;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxPrintServerQueryMeta extends UxRuntimeQueryMeta {
  protected UxPrintServerQueryMeta(UxConsoleConstants.QueryName name) {
    super(name);
  }

  @Override
  public String[] getGroup() {
    // A new array is returned on each call, so no array is shared between callers.
    return new String[]{"printServer"};
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return super.isAuthorized(context) && context.isAdministrator();
  }
}
