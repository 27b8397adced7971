/*
 * Base metadata for admin queries: it grants access only when the role's monitoring permission is
 * on, and builds the admin API URLs for a query name. One URL form carries the name as a uc
 * parameter and the report form adds it as an extra path part. The admin home maps to the bare
 * admin URL in both forms.
 */
package rallemex.iccube.ux.admin.queries;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxAdminQueryMeta extends UxQueryMeta {

    protected UxAdminQueryMeta(UxConsoleConstants.QueryName queryName) {
        super(queryName);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
        return perms.isMonitoringEnabled();
    }

    @Override
    public UxUrl createQueryUrl() {
        return createQueryUrl(queryName);
    }

    /**
     * For a non-home name N the result is the admin URL with uc=N added, while the report form
     * below appends N as a path segment.
     */
    public static UxUrl createQueryUrl(UxConsoleConstants.QueryName queryName) {
        if (queryName == UxConsoleConstants.QueryName.AdminHome)
            return UxUrlConstants.API_URL_ADMIN;

        return UxUrlConstants.API_URL_ADMIN.addParam("uc", queryName.name());
    }

    public UxUrl createQueryUrlForReport() {
        return createQueryUrlForReport(queryName);
    }

    public static UxUrl createQueryUrlForReport(UxConsoleConstants.QueryName queryName) {
        if (queryName == UxConsoleConstants.QueryName.AdminHome)
            return UxUrlConstants.API_URL_ADMIN;

        return UxUrlConstants.API_URL_ADMIN.addPart(queryName.name());
    }
}
