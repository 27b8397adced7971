/*
 * Declares the Cron preview query: it authorizes it, turns a request into a UxCronQuery and offers
 * an action with one expression field. The shared instance Cron is used both to build that action
 * and as the query's metadata.
 */
package rallemex.iccube.ux.admin.queries.scheduler.common;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCronQueryMeta extends UxAbstractSchedulerQueryMeta {

	/**
	 * Single shared instance, so the action built below and the parsed queries refer to the same
	 * metadata.
	 */
	public static final UxCronQueryMeta Cron = new UxCronQueryMeta();

	protected UxCronQueryMeta() {
		super(UxConsoleConstants.QueryName.Cron);
	}

	@Override
	public boolean isAuthorized(UxQueryContext context) {
		OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
		// Requires, in addition to the scheduler license check, either alert or schema monitoring
		// permission, because both of those schedulers use cron triggers.
		return super.isAuthorized(context) && (perms.isAlertEnabled() || perms.isMonitoringSchemasEnabled());
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
		// The parameter may be absent; UxCronQuery treats null or blank as "missing" rather than
		// failing during parsing.
		String expression = params.getStringParameter("expression");
		return new UxCronQuery(this, params.getRequestId(), expression);
	}

	@Nullable
	public static UxAction createAction(UxQueryContext context) {
		UxBabylonService babylon = context.getUxBabylonService();
		return new UxActionBuilder(context, Cron)
				.withContinuation(UxActionContinuationKind.RESULT)
				.withPlacement(1)
				.withParams(new UxField(babylon, "expression"
						, new UxFieldMeta(UxFieldTypes.STRING, true, false, true)
						, new UxFieldValue()))
				.build();
	}
}
