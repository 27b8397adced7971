/*
 * Base metadata shared by the schema-schedule admin queries: it files them under the "schemas"
 * group and narrows authorization.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxAbstractSchemasScheduleQueryMeta extends UxAbstractSchedulerQueryMeta {

    protected UxAbstractSchemasScheduleQueryMeta(UxConsoleConstants.QueryName name) {
        super(name);
    }

    @Override
    public String[] getGroup() {
        return new String[]{"schemas"};
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
        // Access needs both the parent class's check and the monitoring-schemas application
        // permission; the && evaluates super's check first and stops there if it fails.
        return super.isAuthorized(context) && perms.isMonitoringSchemasEnabled();
    }
}
