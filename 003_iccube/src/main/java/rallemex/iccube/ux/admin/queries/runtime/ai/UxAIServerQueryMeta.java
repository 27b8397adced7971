/*
 * Base for AI server admin queries. It moves them from the "runtime" group to "ai" and, on top of
 * the runtime checks, requires the caller to be an administrator.
 */
package rallemex.iccube.ux.admin.queries.runtime.ai;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxAIServerQueryMeta extends UxRuntimeQueryMeta {
  protected UxAIServerQueryMeta(UxConsoleConstants.QueryName name) {
    super(name);
  }

  @Override
  public String[] getGroup() {
    return new String[] {"ai"};
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return super.isAuthorized(context) && context.isAdministrator();
  }
}
