/*
 * Common metadata for the schema admin queries: it puts them all in the "schemas" group and
 * requires schema monitoring permission on top of the parent's checks. It also offers shared
 * factories for the request-progress actions that schema screens attach.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestProgressContinuationQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestProgressInfoQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;

import org.jetbrains.annotations.Nullable;

public abstract class UxAbstractSchemaQueryMeta extends UxAdminQueryMeta {

	// ==============================================================================================
	public UxAbstractSchemaQueryMeta(UxConsoleConstants.QueryName name) {
		super(name);
	}

	// ==============================================================================================
	@Override
	public String[] getGroup() {
		// A new array is returned on every call, so callers can change it without affecting
		// others.
		return new String[] { "schemas" };
	}

	// ==============================================================================================
	@Override
	public boolean isAuthorized(UxQueryContext context) {
		OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
		// Both checks must pass; a user allowed by the parent check but without schema monitoring
		// permission is refused.
		return super.isAuthorized(context) && perms.isMonitoringSchemasEnabled();
	}

	// ==============================================================================================
	@Nullable
	protected static UxAction createProgressInfoAction(UxQueryContext context) {
		// May return null; callers must handle a missing progress action.
		return UxRequestProgressInfoQueryMeta.createAction(context);
	}

	// ==============================================================================================
	@Nullable
	protected static UxAction createProgressContinuationAction(UxQueryContext context) {
		return UxRequestProgressContinuationQueryMeta.createAction(context);
	}

	// ==============================================================================================
	protected static int createProgressInfoActionRefreshS(UxQueryContext context) {
		// A fixed value of 10, whatever the context.
		return 10;
	}

}
