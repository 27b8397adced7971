/*
 * Base for admin queries in the "runtime" group. It fixes the group name and narrows the inherited
 * authorization, so a query also needs the application permission for monitoring requests.
 */
package rallemex.iccube.ux.admin.queries.runtime;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxRuntimeQueryMeta extends UxAdminQueryMeta {
  public UxRuntimeQueryMeta(UxConsoleConstants.QueryName name) {
    super(name);
  }

  @Override
  public String[] getGroup() {
    return new String[] {"runtime"};
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
    // Both checks must pass, and the permission is consulted only when the inherited check
    // succeeds.
    return super.isAuthorized(context) && perms.isMonitoringRequestsEnabled();
  }
}
