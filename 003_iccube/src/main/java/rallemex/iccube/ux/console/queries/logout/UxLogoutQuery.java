/*
 * Logs out the caller's own session: executeQuery reads the session id from the query context and
 * hands the session context and that id to UxSessionLogoutQuery.logout, then replies with a plain
 * action success.
 */
package rallemex.iccube.ux.console.queries.logout;

import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.ux.admin.queries.runtime.sessions.UxSessionLogoutQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.console.UxConsoleQuery;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxLogoutQuery extends UxConsoleQuery {
    private final UxServerRequestParams params;

    UxLogoutQuery(final UxQueryMeta meta, final UxServerRequestParams params) {
        super(meta, params.getRequestId());

        this.params = params;
    }

    /**
     * Answers true for this query; how the base class uses that answer is decided there.
     */
    @Override
    protected boolean isAcceptedForMissing() {
        return true;
    }

    @Override
    protected UxReply executeQuery(final UxQueryContext queryContext) {
        IcCubeServerSessionContext sessionContext = queryContext.getSessionContext();

        // The id is taken from the current session itself and not from the request parameters, so
        // the request cannot name another session to close.
        final String sessionId = sessionContext.getSessionId();

        //  Clean up the session.
        UxSessionLogoutQuery.logout(sessionContext, sessionId);

        return UxReply.actionSuccess();
    }
}
