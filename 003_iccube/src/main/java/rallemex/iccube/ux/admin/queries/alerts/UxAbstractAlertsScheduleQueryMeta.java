/*
 * Metadata base for alert scheduling queries: it files them under the alerts group and narrows
 * access further than the scheduler base.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxAbstractAlertsScheduleQueryMeta extends UxAbstractSchedulerQueryMeta {

    protected UxAbstractAlertsScheduleQueryMeta(UxConsoleConstants.QueryName queryName) {
        super(queryName);
    }

    @Override
    public String[] getGroup() {
        return new String[]{"alerts"};
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        final OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
        // Access needs both the scheduler checks from the parent and the alert permission; failing
        // either denies it.
        return super.isAuthorized(context) && perms.isAlertEnabled();
    }
}
