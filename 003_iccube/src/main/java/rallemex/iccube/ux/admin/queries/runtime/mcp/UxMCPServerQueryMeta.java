/*
 * Common base for the MCP server admin queries: it files them under the "ai" group and limits them
 * to administrators.
 */
package rallemex.iccube.ux.admin.queries.runtime.mcp;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxMCPServerQueryMeta extends UxRuntimeQueryMeta {
  protected UxMCPServerQueryMeta(UxConsoleConstants.QueryName name) {
    super(name);
  }

  @Override
  public String[] getGroup() {
    return new String[] { "ai" };
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Access needs both the inherited runtime-query check and administrator rights.
    return super.isAuthorized(context) && context.isAdministrator();
  }

}
