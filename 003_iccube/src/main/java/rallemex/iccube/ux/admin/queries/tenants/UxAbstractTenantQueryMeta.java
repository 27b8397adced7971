/*
 * Shared meta for tenant queries. It groups them under "tenants" and authorizes a request only
 * when multi-tenant mode is on and the caller is a super administrator.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxAbstractTenantQueryMeta extends UxAdminQueryMeta {
  protected UxAbstractTenantQueryMeta(UxConsoleConstants.QueryName name) {
    super(name);
  }

  @Override
  public String[] getGroup() {
    // A new array is returned on each call, so a caller cannot alter the group seen by others.
    return new String[]{ "tenants" };
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return context.isWithMultiTenant() && context.isSuperAdministrator();
  }
}
