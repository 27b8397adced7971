/*
 * Shared metadata for user queries. Each one is placed in the "users" group and is authorized only
 * when the inherited admin check passes and the caller's application permissions enable user
 * monitoring.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxAbstractUserQueryMeta extends UxAdminQueryMeta {
  protected UxAbstractUserQueryMeta(final UxConsoleConstants.QueryName name) {
    super(name);
  }

  @Override
  public String[] getGroup() {
    return new String[]{"users"};
  }

  @Override
  public boolean isAuthorized(final UxQueryContext context) {
    final OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
    // Both conditions must hold, and isMonitoringUsersEnabled is called only when the parent check
    // succeeds.
    return super.isAuthorized(context) && perms.isMonitoringUsersEnabled();
  }
}
