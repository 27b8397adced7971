/*
 * Shared metadata for role queries: it puts each one in the "roles" group and requires role
 * support on top of the parent authorization.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxAbstractRoleQueryMeta extends UxAdminQueryMeta {

    protected UxAbstractRoleQueryMeta(UxConsoleConstants.QueryName name) {
        super(name);
    }

    @Override
    public String[] getGroup() {
        return new String[]{"roles"};
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Both conditions must hold, and the roles check is reached only when the parent
        // authorization succeeds.
        return super.isAuthorized(context) && context.isRolesAvailable();
    }
}
