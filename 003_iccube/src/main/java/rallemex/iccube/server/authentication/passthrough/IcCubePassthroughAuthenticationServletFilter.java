/*
 * Authenticates HTTP requests by passing them through the inherited authenticate call with the
 * "Token" scheme, caching the principal in the session. Public assets can be served under a
 * configured role instead of authenticating. In session-less mode a request arriving with a
 * session is rejected. The session used for the request is invalidated once the chain returns,
 * both in session-less mode and for public assets. The top-level doFilter fixes the protocol and
 * session, then dispatches to one of two overloads depending on whether the session already
 * carries a principal.
 */
package rallemex.iccube.server.authentication.passthrough;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.http.OlapHttpUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.principal.OlapPublicAssetPrincipal;
import rallemex.iccube.server.authentication.IcCubeAbstractAuthenticationServletFilter;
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

import org.jetbrains.annotations.Nullable;

public class IcCubePassthroughAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {

    /**
     * Makes sessions per-request. A pre-existing session is an error, and the session created for
     * the request is invalidated once the request is done.
     */
    private boolean sessionLess;
    private @Nullable String publicAssetsRole;

    @Override
    public void doInit(IcCubeServerApplicationContext applicationContext, FilterConfig configuration) throws ServletException {
        super.doInit(applicationContext, configuration);

        String sessionLessV = configuration.getInitParameter("sessionLess");
        // For example, "YES" or "True" enable it, while "1", "on" or a missing parameter leave it
        // false.
        this.sessionLess = sessionLessV != null && (sessionLessV.equalsIgnoreCase("yes") || sessionLessV.equalsIgnoreCase("true"));

        this.publicAssetsRole = configuration.getInitParameter("publicAssetsRole");
        // A blank role is normalised to null, and null turns off the public-asset path entirely.
        if (CdStringUtils.isNullOrBlank(this.publicAssetsRole))
            this.publicAssetsRole = null;

        if (OlapLoggers.AUTHENTICATION.isDebugEnabled()) {
            OlapLoggers.AUTHENTICATION.debug("[auth] passthrough : configured [sessionLess:" + this.sessionLess + "]");
            OlapLoggers.AUTHENTICATION.debug("[auth] passthrough : configured [publicAssetsRole:" + this.publicAssetsRole + "]");
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
        throws IOException, ServletException {

        // Non-HTTP traffic is dropped without calling the chain, so nothing downstream sees it.
        if (!(servletRequest instanceof HttpServletRequest)) {
            return; // Not HTTP request/response
        }

        if (!(servletResponse instanceof HttpServletResponse)) {
            return;  // Not HTTP request/response
        }

        doFilter((HttpServletRequest) servletRequest, (HttpServletResponse) servletResponse, filterChain);
    }

    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
        throws IOException, ServletException {

        IOlapProtocol protocol = setupProtocol(request);

        // In session-less mode, a session that already exists before authentication means it was
        // kept from elsewhere, so the request fails instead of reusing it.
        if (sessionLess) {
            HttpSession session = request.getSession(false);

            if (session != null) {
                OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");

                String info = principal != null
                    ? " principal: " + principal.logInfo()
                    : "";
                OlapLoggers.AUTHENTICATION.error("[auth] ic3 unexpected existing session in session-less mode [" + session.getId() + "]" + info);
                replyAuthenticationFailed(request, response, protocol, "unexpected existing session in session-less mode");
                return;
            }
        }

        // Creates the session if needed, because both branches store or read the principal there.
        HttpSession session = request.getSession();

        OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");

        // With publicAssetsRole set, a request for /icCube/ux-api/x is private, so isPublicAsset
        // is false and authentication is required.
        boolean isPublicAsset = this.publicAssetsRole != null && !isPrivateAsset(request);

        // An existing principal is checked against the request only for non-public requests, so
        // public assets accept whatever principal the session holds.
        if (principal != null)
            doFilter(request, response, filterChain, session, protocol, principal, !isPublicAsset);
        else
            doFilter(request, response, filterChain, session, protocol, isPublicAsset);
    }

    protected boolean isPrivateAsset(HttpServletRequest request) {
        String servletPath = request.getServletPath();
        @Nullable String pathInfo = request.getPathInfo();

        // Under /icCube/doc, only paths below /ic3-reporting/app/ are public. For example,
        // pathInfo "/ic3-reporting/app/index.html" gives false, "/other" gives true and null gives
        // false.
        if (servletPath.startsWith("/icCube/doc")) {
            return pathInfo != null && !pathInfo.startsWith("/ic3-reporting/app/");
        }
        else
            return servletPath.startsWith("/icCube/ux-api")
                || servletPath.startsWith("/icCube/gvi")
                || servletPath.startsWith("/icCube/api")
                || servletPath.startsWith("/icCube/mcp")
                || servletPath.startsWith("/icCube/ai")
                // report
                || servletPath.startsWith("/icCube/report") && pathInfo != null && pathInfo.startsWith("/ic3-reporting/app-local/");
    }

    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain, HttpSession session, IOlapProtocol protocol, OlapPrincipal principal, boolean assertPrincipal)
        throws IOException, ServletException {

        OlapLoggers.AUTHENTICATION.debug("[auth] ic3 principal " + principal.logInfo() + " already in session");

        // A failed check replies with an authentication failure and skips the chain; the session
        // and its principal are left as they are.
        if (assertPrincipal && !assertPrincipal(request, principal)) {
            OlapLoggers.AUTHENTICATION.error("[auth] ic3 principal inconsistency (wrong session)");

            OlapHttpUtils.logINFO(OlapLoggers.AUTHENTICATION, request);
            replyAuthenticationFailed(request, response, protocol, "principal inconsistency (wrong session)");
        }
        else
            doChain(request, response, filterChain);
    }

    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain, HttpSession session, IOlapProtocol protocol, boolean isPublicAsset)
        throws IOException, ServletException {

        try {
            OlapPrincipal principal;

            try {
                // A public asset gets a role-only principal without calling authenticate.
                if (isPublicAsset) {
                    principal = new OlapPublicAssetPrincipal(
                        this.publicAssetsRole);
                }
                else {
                    // A null principal from authenticate is reported as a failure with no message,
                    // while a permission exception gets its own reply.
                    principal = authenticate("Token", protocol, request, null, null, null);
                }

                if (principal != null) {
                    // Store the principal in the session
                    session.setAttribute("icCube.principal", principal);

                    OlapLoggers.AUTHENTICATION.debug("[auth] ic3 " + (isPublicAsset ? "public " : "") + "principal authenticated and set to session [" + session.getId() + "]");
                    doChain(request, response, filterChain);
                }
                else
                    replyAuthenticationFailed(request, response, protocol, null);
            }
            catch (OlapPermissionsException ex) {
                replyNotAuthPermsError(request, response, protocol, ex);
            }
        }
        finally {
            // Runs on success, failure and exceptions alike, so a session-less or public-asset
            // session never outlives the request.
            if (sessionLess || isPublicAsset) {
                try {
                    // The session may already have been invalidated during the chain, and that
                    // IllegalStateException is ignored.
                    session.invalidate();
                }
                catch (IllegalStateException ignored) {
                }

                OlapLoggers.AUTHENTICATION.debug("[auth] ic3 public principal: invalidated session [" + session.getId() + "]");
            }
        }
    }

    private void doChain(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        // Marks the session as session-less before the chain, provided the session still exists,
        // so code further down can tell.
        if (sessionLess) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                session.setAttribute("icCubeServer.sessionContext.sessionLess", true);
            }
        }

        filterChain.doFilter(request, response);
    }
}
