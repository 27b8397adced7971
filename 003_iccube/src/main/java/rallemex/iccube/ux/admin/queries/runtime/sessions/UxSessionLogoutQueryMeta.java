/*
 * Singleton describing the single-session logout query. It uses the same authorization as the
 * sessions list and parses the uuid request parameter into a UxSessionLogoutQuery. It also builds
 * the per-row action that UxSessionsQuery puts in its action column. That action carries a
 * translated OK/Cancel confirmation, a URL with the uuid parameter, and the same uuid as a field.
 */
package rallemex.iccube.ux.admin.queries.runtime.sessions;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSessionLogoutQueryMeta extends UxRuntimeQueryMeta {
	public static final UxSessionLogoutQueryMeta SessionLogout = new UxSessionLogoutQueryMeta();

	private UxSessionLogoutQueryMeta() {
		super( UxConsoleConstants.QueryName.SessionLogout );
	}

	@Override
	public boolean isAuthorized( UxQueryContext context ) {
		// Anyone allowed to see the sessions list may log sessions out; that check requires an
		// administrator.
		return UxSessionsQueryMeta.Sessions.isAuthorized( context );
	}

	@Override
	public UxQuery parseQuery( UxServerRequestParams params ) {
		// The value is passed on as received; a null or blank value gives a query whose logout
		// does nothing.
		String uuid = params.getStringParameter( "uuid" );
		return new UxSessionLogoutQuery( this, params.getRequestId(), uuid );
	}

	@Nullable
	public UxUrl createQueryUrl( String uuid ) {
		return createQueryUrl().addParam( "uuid", uuid );
	}

	/**
	 * Called once for each table row, with that row's uuid, so every row's action targets only its
	 * own session.
	 */
	public static UxAction createAction( UxQueryContext context, String uuid ) {
		UxBabylonService babylon = context.getUxBabylonService();
		// The confirmation text comes from the translated caption key, so the user confirms before
		// the logout request is sent.
		String okCancelMessage = babylon.translateActionCaption( "SessionLogout.okCancel" );

		UxUrl url = SessionLogout.createQueryUrl( uuid );

		return new UxActionBuilder( context, SessionLogout )
				.withOkCancel( okCancelMessage )
				.withUrl( url )
				.withParams( new UxField( babylon, "uuid", new UxFieldMeta( UxFieldTypes.STRING, false, true, true ), new UxFieldValue( uuid ) ) )
				.build();
	}

}
