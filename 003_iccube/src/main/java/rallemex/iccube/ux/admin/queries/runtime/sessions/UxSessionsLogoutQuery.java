/*
 * Logs out every session that the cache manager returns from getAllSessions for the caller's own
 * session id, by calling UxSessionLogoutQuery.logout on each one, and then replies with action
 * success.
 */
package rallemex.iccube.ux.admin.queries.runtime.sessions;

import rallemex.iccube.olap.eval.cache.IOlapSessionCacheManager;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.List;

public class UxSessionsLogoutQuery extends UxAdminQuery {

	protected UxSessionsLogoutQuery( UxQueryMeta meta, OlapRequestId requestId ) {
		super( meta, requestId );
	}

	@Override
	protected UxReply executeQuery( UxQueryContext queryContext ) {
		IcCubeServerSessionContext sessionContext = queryContext.getSessionContext();
		// The caller's own id is passed to getAllSessions; the cache manager decides which
		// sessions come back for it.
		String uuid = sessionContext.getSessionId();

		OlapCacheManager cacheManager = sessionContext.getCacheManager();
		List<IOlapSessionCacheManager> sessions = cacheManager.getAllSessions( uuid );

		// Each session is logged out by its own id, so failures are handled as in a single logout;
		// an empty list just leads to the success reply.
		for( IOlapSessionCacheManager session : sessions ) {
			UxSessionLogoutQuery.logout( sessionContext, session.getUUID() );
		}

		return UxReply.actionSuccess();
	}

}
