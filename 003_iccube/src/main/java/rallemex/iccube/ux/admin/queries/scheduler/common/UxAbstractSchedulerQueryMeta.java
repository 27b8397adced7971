/*
 * Base metadata for scheduler admin queries: they are only authorized when the parent admin check
 * passes and the scheduler feature is licensed.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;

public abstract class UxAbstractSchedulerQueryMeta extends UxAdminQueryMeta {

	protected UxAbstractSchedulerQueryMeta(UxConsoleConstants.QueryName name) {
		super(name);
	}

	@Override
	public boolean isAuthorized(UxQueryContext context) {
		return super.isAuthorized(context) && context.isSchedulerLicensed();
	}
}
