/*
 * Serves GWT client requests once Windows SSO has put a principal in the session. With a principal
 * present, it answers a user query with role information, logs out on the logout parameter,
 * rejects a form security check and otherwise passes the request down the chain. Requests that are
 * not HTTP, or that have no session, return at once: nothing is written and the chain is not
 * called. A session without a principal raises ServletException.
 */
package rallemex.iccube.server.authentication;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Windows SSO filter for the GWT requests: expects an already authenticated principal in the HTTP session.
 */
public class IcCubeWindowsSSOGwtAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {
    @Override
    public void doInit(IcCubeServerApplicationContext applicationContext, FilterConfig configuration) throws
            ServletException {
        super.doInit(applicationContext, configuration);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        if (!(servletRequest instanceof HttpServletRequest)) {
            // unsupported
            return;
        }

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpSession session = request.getSession(false);

        if (session == null) {
            // no session: nothing to do
            return;
        }

        // Set before any parameter is read, because a request encoding applies only to parameters
        // parsed after it is set.
        servletRequest.setCharacterEncoding("UTF-8");
        servletResponse.setCharacterEncoding("UTF-8");

        OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");

        if (principal != null) {
            // The parameters are tested in a fixed order, so a request carrying both the user and
            // the logout parameter is answered only as a user query.
            if (servletRequest.getParameter("j_security_check_user") != null) {
                // user queried
                Writer writer = new OutputStreamWriter(servletResponse.getOutputStream());
                String userRoleInformation = createUserRoleInformation(principal);

                String logoutDisabled = "";

                // The body is "user=" followed by the text from createUserRoleInformation. The
                // OutputStreamWriter uses the platform default charset, and closing it ends the
                // response output.
                writer.append("user=").append(userRoleInformation).append(logoutDisabled).close();

                if (OlapLoggers.AUTHENTICATION.isDebugEnabled()) {
                    OlapLoggers.AUTHENTICATION.debug("SSO GWT : user:" + userRoleInformation);
                }
            } else if (request.getParameter("j_security_check_logout") != null) {
                performLogout(request, (HttpServletResponse) servletResponse);
            } else if (request.getParameter("j_security_check") != null) {
                throw new ServletException("internal error : unexpected GWT security check (contact your administrator).");
            } else {
                // Only a content length of exactly zero gets the marker reply. A length of -1,
                // which getContentLength returns when the length is unknown, still goes down the
                // chain.
                if (request.getContentLength() == 0) {
                    // 'Microsoft Internet Explorer will accept a Negotiate header only when
                    // there is an active HTTP session on the client host'

                    OlapLoggers.GWT_REQUEST.warn("SSO GWT : POST Negotiate Header without NTLM Type 1 message");

                    // the client-code will reinitialize the NTLM connection
                    Writer writer = new OutputStreamWriter(servletResponse.getOutputStream());
                    writer.append("negotiateHeaderWithoutType1").close();

                    return;
                }

                filterChain.doFilter(servletRequest, servletResponse);
            }
        } else {
            // NTLM didn't do the job
            throw new ServletException("internal error : unexpected GWT request with no principal (contact your administrator).");
        }
    }

    /**
     * Logs whose session is ending, invalidates it and then calls the inherited onGwtLogout.
     * doFilter calls it only when a principal exists, but it also logs a session without one as
     * user unknown.
     */
    protected void performLogout(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession();
        if (session != null) {
            OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
            if (principal != null) {
                if (OlapLoggers.SESSIONS.isInfoEnabled()) {
                    OlapLoggers.SESSIONS.info("SSO GWT : icCube GWT session [" + session.getId() + "] logout for user [" + principal.getName() + "]");
                }
            } else {
                if (OlapLoggers.SESSIONS.isInfoEnabled()) {
                    OlapLoggers.SESSIONS.info("SSO GWT : icCube GWT session [" + session.getId() + "] logout for user [unknown]");
                }
            }

            session.invalidate();
        }

        onGwtLogout(request, response);
    }
}
