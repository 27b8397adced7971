/*
 * Ends one server session picked by its identifier. executeQuery hands the identifier parsed from
 * the request to the static logout, which UxSessionsLogoutQuery also calls once per session.
 * logout finds the session in the application's cache manager. If that session has an HTTP
 * session, it first logs out from the authentication service kept as a servlet context attribute
 * and then invalidates the HTTP session; if not, it unregisters the cached session directly. A
 * blank or unknown identifier, or a failure in these steps, is ignored or only logged, so
 * executeQuery replies with action success whenever logout returns.
 */
package rallemex.iccube.ux.admin.queries.runtime.sessions;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.eval.cache.IOlapSessionCacheManager;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import jakarta.servlet.http.HttpSession;

import org.jetbrains.annotations.Nullable;

public class UxSessionLogoutQuery extends UxAdminQuery {
	@Nullable
	private final String uuid;

	/**
	 * uuid may be null; logout then returns at once without touching any context.
	 */
	protected UxSessionLogoutQuery( UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid ) {
		super( meta, requestId );
		this.uuid = uuid;
	}

	@Override
	protected UxReply executeQuery( UxQueryContext queryContext ) {
		IcCubeServerSessionContext sessionContext = queryContext.getSessionContext();
		logout( sessionContext, uuid );
		return UxReply.actionSuccess();
	}

	public static void logout( IcCubeServerSessionContext sessionContext, @Nullable String sessionId ) {
		// Null, empty and whitespace-only ids all stop here, before any lookup.
		if( CdStringUtils.isNullOrBlank( sessionId ) ) {
			return;
		}

		IcCubeServerApplicationContext appContext = sessionContext.getApplicationContext();

		OlapCacheManager cacheManager = appContext.getCacheManager();
		// getSession gives null for an id that is not registered, for example a session that
		// already ended; nothing is done then.
		IOlapSessionCacheManager session = cacheManager.getSession( sessionId );
		if( session != null ) {
			// Invalidate the underlying http session
			HttpSession httpSession = session.getHttpSession();
			if( httpSession != null ) {
				// Sometimes, the HTTP session is already closed but uuid is still reported as active
				// because no destruction listener has been called
				logoutHttpSession( appContext, httpSession, sessionId );
				try {
					httpSession.invalidate();
				}
				catch( RuntimeException ex ) {
					OlapLoggers.GENERAL.warn( "[session] could not invalidate the session [" + sessionId + "]" );
					// When invalidate throws, onSessionDestroyed is called directly, so the
					// session is still handled as destroyed even though no listener ran.
					IcCubeServerSessionContext.onSessionDestroyed( httpSession );
				}
			}
			else {
				// With no HTTP session there is nothing to invalidate, so the cache entry is
				// removed here.
				cacheManager.unregisterSession( session );
			}
		}
	}

	private static void logoutHttpSession( IcCubeServerApplicationContext appContext, HttpSession session, String sessionId ) {
		try {
			// Logout from authentication provider
			IOlapAuthenticationService service = (IOlapAuthenticationService) appContext.getServletContextAttribute( "icCube.authenticationService" );
			if( service != null ) {
				service.logout( session );
			}
		}
		catch( RuntimeException ex ) {
			// The error is logged with both the cache id and the HTTP session id and then
			// swallowed, so the caller still goes on to invalidate the session.
			OlapLoggers.GENERAL.warn( "[session] could not logout the HTTP session [" + sessionId + "] [" + session.getId() + "]" );
		}
	}

}
