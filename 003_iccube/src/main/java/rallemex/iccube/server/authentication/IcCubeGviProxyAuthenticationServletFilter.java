/*
 * Guards GVI requests for a proxy setup. A request whose HTTP session already holds a principal
 * goes straight down the chain. Any other request is authenticated from the request itself, with
 * no user name, password or role passed to the inherited authenticate call. On success the
 * principal is stored in the session and the request continues; on a null result or one of the
 * caught authorization exceptions a GVI not-authorized reply is written and the chain stops. The
 * "icCube.principal" session attribute is what lets later requests skip login.
 */
package rallemex.iccube.server.authentication;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.OlapMaxUserExceededException;
import rallemex.iccube.pub.authorization.OlapMissingRoleException;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

public class IcCubeGviProxyAuthenticationServletFilter extends IcCubeAbstractProxyAuthenticationServletFilter {

    @Override
    public void doInit(final IcCubeServerApplicationContext applicationContext,
                       final FilterConfig configuration) throws ServletException {
        super.doInit(applicationContext, configuration);
    }

    @Override
    public void doFilter(final ServletRequest servletRequest,
                         final ServletResponse servletResponse,
                         final FilterChain filterChain) throws ServletException, IOException {

        // Both casts assume an HTTP container; a non-HTTP request fails here with a
        // ClassCastException.
        final HttpServletRequest request = (HttpServletRequest) servletRequest;
        final HttpServletResponse response = (HttpServletResponse) servletResponse;

        // Creates the session if needed, so a successful login below always has a session to store
        // the principal in.
        final HttpSession session = request.getSession();

        final OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
        if (principal != null) {
            filterChain.doFilter(request, response);
        } else {
            performLogin(session, request, response, filterChain);
        }
    }

    private void performLogin(final HttpSession session,
                              final HttpServletRequest request,
                              final HttpServletResponse response,
                              final FilterChain filterChain) throws IOException, ServletException {
        try {
            // The three nulls stand for user name, password and role, so only the request itself
            // is left for the inherited authenticate to work from.
            final OlapPrincipal authenticatedPrincipal = authenticate("Proxy GVI", IOlapProtocol.GVI, request, null, null, null);
            if (authenticatedPrincipal != null) {
                // The session id is renewed once login succeeds; the same session object keeps its
                // attributes, so the principal set next is stored under the new id.
                request.changeSessionId();
                session.setAttribute("icCube.principal", authenticatedPrincipal);

                filterChain.doFilter(request, response);
            } else {
                // A null principal without an exception has no user name to report, so "n/a" is
                // used both for the reply and inside the error.
                replyNotAuthGvi(request, response, "n/a", new GviError(GviErrorCode.NOT_AUTH_USER, "n/a", "GVI"));
            }
        } catch (final OlapMissingRoleException ex) {
            // user doesn't have required role login exception
            OlapLoggers.AUTHENTICATION.warn("GVI authentication failed", ex);
            // The role and user-count exceptions forward a message localized through babylon into
            // the GVI error, while a plain permission failure sends only the user name.
            replyNotAuthGvi(request, response, ex.getUserName(), new GviError(GviErrorCode.NOT_AUTH_ROLE_MISSING, ex
                    .getUserName(), "GVI", ex.getLocalizedMessage(babylon)));
        } catch (final OlapMaxUserExceededException ex) {
            // maximum restricted logged in users exception
            OlapLoggers.AUTHENTICATION.warn("GVI authentication failed", ex);
            replyNotAuthGvi(request, response, ex.getUserName(), new GviError(GviErrorCode.NOT_AUTH_ROLE_USER_COUNT, ex
                    .getUserName(), "GVI", ex.getLocalizedMessage(babylon)));
        } catch (final OlapPermissionsException ex) {
            // incorrect login or password
            OlapLoggers.AUTHENTICATION.warn("GVI authentication failed", ex);
            replyNotAuthGvi(request, response, ex.getUserName(), new GviError(GviErrorCode.NOT_AUTH_USER, ex
                    .getUserName(), "GVI"));
        }
    }
}
