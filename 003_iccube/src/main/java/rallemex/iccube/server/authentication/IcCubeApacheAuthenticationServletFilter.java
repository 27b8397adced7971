/*
 * Authenticates each HTTP request from its Basic Authorization header. Only the user name is taken
 * from the decoded credentials, and it is passed to authenticate with a null password and role.
 * When the session already holds a principal for that user the request goes straight on. If the
 * session holds a different user, the session is invalidated and a 403 is sent. If it holds none,
 * a new principal is authenticated, the raw header is stored on it, the session id is rotated, the
 * principal is stored in the session, and the chain continues.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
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
import java.io.Serializable;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.jetty.http.HttpHeader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class IcCubeApacheAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {
    @Override
    public void doInit(IcCubeServerApplicationContext applicationContext, FilterConfig configuration) throws ServletException {
        super.doInit(applicationContext, configuration);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        // A non-HTTP request returns at once without calling the filter chain.
        if (!(servletRequest instanceof HttpServletRequest request))
            // NOTE: nothing to do for this request
            return;

        final HttpSession session = request.getSession();
        final String authHeader = request.getHeader(HttpHeader.AUTHORIZATION.asString());
        String credentials = authHeader;
        // A missing or blank header throws a ServletException rather than sending the 403 reply.
        if (CdStringUtils.isNullOrBlank(credentials))
            throw new ServletException("icCube authentication [" + getAuthenticationServiceName() + "] error : missing user credentials");

        // Drops the scheme word before the first space, then reads the Base64-decoded bytes as
        // ISO-8859-1; the user name is the text before the first ':', so "bob:pw" gives "bob".
        credentials = credentials.substring(credentials.indexOf(' ') + 1);
        credentials = new String(Base64.getDecoder().decode(credentials), StandardCharsets.ISO_8859_1);
        int semiColonPos = credentials.indexOf(':');
        String userName = credentials.substring(0, semiColonPos);
        if (CdStringUtils.isNullOrBlank(credentials))
            throw new ServletException("icCube authentication [" + getAuthenticationServiceName() + "] error : missing user credentials");

        final OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
        // is there an existing (already authenticated) principal attached to the session
        if (principal != null) {
            // The authentication service decides whether the stored principal matches the header's
            // user name.
            if (isSameUser(principal, userName)) {
                // NOTE: ok, keep principal
                onBeforeFilterChain(request, response, filterChain);
            } else {
                session.invalidate();
                replyNotAuthorized(response, userName);
            }
        }
            // NOTE: no existing authenticated principal
        else {
            OlapPrincipal authenticatedPrincipal;
            try {
                // Password and role are passed as null, so the outcome rests on the user name and
                // the anonymousLogon setting.
                authenticatedPrincipal = authenticate("Apache HTTP Basic", IOlapProtocol.NA, request, userName, null, null);
                if (authenticatedPrincipal != null) {
                    // The header name and its raw value are kept on the principal as one
                    // name-value pair.
                    authenticatedPrincipal.setAuthHttpHeaders(new String[]{HttpHeader.AUTHORIZATION.asString(), authHeader});
                    // The id is changed before the principal is stored; the same session object is
                    // kept, so setAttribute on it still applies.
                    request.changeSessionId();
                    session.setAttribute("icCube.principal", authenticatedPrincipal);
                    onBeforeFilterChain(request, response, filterChain);
                } else
                    replyNotAuthorized(response, userName);
            } catch (OlapPermissionsException ex) {
                OlapLoggers.AUTHENTICATION.warn("authentication failed", ex);
                replyNotAuthorized(response, userName);
            }
        }
    }

    protected void replyNotAuthorized(ServletResponse servletResponse, String userName) throws IOException {
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        // The translated message with the user name is HTML-escaped before it is placed in the 403
        // error response.
        String message = babylon.translate("userNotAuthorized", new Serializable[]{userName});
        String escaped = StringEscapeUtils.escapeHtml4(message);

        response.sendError(HttpServletResponse.SC_FORBIDDEN, escaped);
    }

    /**
     * Hook that runs whenever a request is accepted; by default it only continues the chain, and
     * subclasses can override it to act first.
     */
    protected void onBeforeFilterChain(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        filterChain.doFilter(servletRequest, servletResponse);
    }
}
