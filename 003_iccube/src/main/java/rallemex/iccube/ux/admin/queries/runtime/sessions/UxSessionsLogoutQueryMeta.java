/*
 * Singleton describing the log-out-all-sessions query. It uses the sessions list's administrator
 * authorization, reads nothing from the request but its id, and builds the toolbar action that
 * UxSessionsQueryMeta shows next to refresh.
 */
package rallemex.iccube.ux.admin.queries.runtime.sessions;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxSessionsLogoutQueryMeta extends UxRuntimeQueryMeta {
	public static final UxSessionsLogoutQueryMeta SessionsLogout = new UxSessionsLogoutQueryMeta();

	private UxSessionsLogoutQueryMeta() {
		super( UxConsoleConstants.QueryName.SessionsLogout );
	}

	@Override
	public boolean isAuthorized( UxQueryContext context ) {
		return UxSessionsQueryMeta.Sessions.isAuthorized( context );
	}

	@Override
	public UxQuery parseQuery( UxServerRequestParams params ) {
		return new UxSessionsLogoutQuery( this, params.getRequestId() );
	}

	/**
	 * Placement 2 and a confirmation with no message argument, unlike the per-row logout action,
	 * which passes a translated message.
	 */
	public static UxAction createAction( UxQueryContext context ) {
		return new UxActionBuilder( context, SessionsLogout )
				.withPlacement( 2 )
				.withOkCancel()
				.build();
	}

}
