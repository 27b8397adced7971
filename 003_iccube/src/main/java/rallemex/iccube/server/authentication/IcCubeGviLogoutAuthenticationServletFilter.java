/*
 * Handles the GVI logout action inside the filter: when the request's action parameter names
 * logout, it logs the session principal, writes a GVI data-table reply itself and logs out the
 * server session context kept in the HTTP session, and the chain is not continued. Any other
 * action goes down the filter chain untouched. The principal and the session context are both read
 * from HTTP session attributes.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.gvi.GviConstants;
import rallemex.iccube.common.IOlapCancellingContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviDataTableResponse;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.ux.admin.queries.runtime.sessions.UxSessionLogoutQuery;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

public class IcCubeGviLogoutAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {

    @Override
    public void doInit(final IcCubeServerApplicationContext applicationContext,
                       final FilterConfig configuration) throws ServletException {
        super.doInit(applicationContext, configuration);
    }

    @Override
    public void doFilter(final ServletRequest servletRequest,
                         final ServletResponse servletResponse,
                         final FilterChain filterChain) throws IOException, ServletException {
        // Non-HTTP requests end here: nothing is written and the chain is not called.
        if (!(servletRequest instanceof final HttpServletRequest request)) {
            return;
        }

        final HttpServletResponse response = (HttpServletResponse) servletResponse;

        // getSession() creates a session when none exists, so the attribute reads below never run
        // on a null session.
        final HttpSession session = request.getSession();
        final String action = request.getParameter(GviConstants.Param.action.name());

        if (GviConstants.Action.logout.name().equals(action)) {
            // Null when the caller never logged in; the log line then shows empty brackets, e.g.
            // "GVI authentication logout []".
            final OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
            if (OlapLoggers.AUTHENTICATION.isInfoEnabled()) {
                OlapLoggers.AUTHENTICATION.info("GVI authentication logout [" + (principal == null ? "" : principal
                        .getName()) + "]");
            }

            // The reply is written before the session context is logged out, and whether or not a
            // context exists.
            final GviResponse result = new GviDataTableResponse(IOlapCancellingContext.NOP, null);
            result.writeResponse(request, response, babylon);

            final IcCubeServerSessionContext sessionContext =
                    (IcCubeServerSessionContext) session.getAttribute("icCubeServer.sessionContext");
            // With no context in the session there is nothing to log out, though the reply has
            // already been sent.
            if (sessionContext != null) {
                final String sessionId = sessionContext.getSessionId();
                UxSessionLogoutQuery.logout(sessionContext, sessionId);
            }
        } else {
            filterChain.doFilter(request, servletResponse);
        }
    }
}
