/*
 * Authenticates requests with a bearer token taken from a single Authorization header and stores
 * the resulting principal in the HTTP session under "icCube.principal". A request whose session
 * already holds a principal is rejected with 401. A request with no token is passed on untouched.
 * Otherwise the token is tried in order as the configured dev token, then as a demo token through
 * the MCP component, then as a signed token verified with MCPKeyProvider. Each branch that stores
 * a principal also calls MCPSkippableFilter.skipRemaining on the request before continuing the
 * chain.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.principal.OlapRegularPrincipal;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.mcp.MCPComponent;
import rallemex.iccube.server.mcp.MCPKeyProvider;
import rallemex.iccube.server.mcp.MCPSkippableFilter;
import rallemex.iccube.server.mcp.MCPToken;
import rallemex.iccube.server.mcp.MCPTokenClaimsSet;
import rallemex.iccube.server.mcp.MCPUtils;
import rallemex.iccube.tenants.OlapTenantManager;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class MCPAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {

    /**
     * Set once in doInit and read into a local in doFilter, so a single null check covers the
     * whole request.
     */
    private volatile @Nullable MCPComponent mcpComponent;
    private @Nullable OlapTenantManager tenants;

    @Override
    public void doInit(IcCubeServerApplicationContext applicationContext, FilterConfig configuration) throws ServletException {
        super.doInit(applicationContext, configuration);
        this.mcpComponent = applicationContext.getMCPComponent();
        // Stays null unless the server runs multi-tenant, and createDemoPrincipal then receives
        // null.
        this.tenants = applicationContext.isWithMultiTenant()
            ? applicationContext.getTenantManager() : null;
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws ServletException, IOException {

        MCPComponent mcp = this.mcpComponent;
        if (mcp == null) {
            // should not happen
            replyNotAuth(servletRequest, servletResponse);
            return;
        }

        HttpServletRequest request = (HttpServletRequest) servletRequest;

        HttpSession session = request.getSession(false);
        // getSession(false) avoids creating a session just to look for a principal; a session is
        // created only in the branches that store one.
        OlapPrincipal principal = session != null
            ? (OlapPrincipal) session.getAttribute("icCube.principal")
            : null;

        // An MCP call must not reuse a principal already authenticated by another path, so it gets
        // 401 instead of being chained.
        if (principal != null) {
            // bypass & unauthorized
            OlapLoggers.AUTHENTICATION.info("[auth] [session:%s] MCP w/ existing principal [%s/%s] %s".formatted(session.getId(), principal.getName(), principal.getRoleName(), request.getRequestURI()));
            replyNotAuth(servletRequest, servletResponse);
            return;
        }

        String tokenS = retrieveToken(request);

        // No usable token, as returned by retrieveToken, means no principal is set here; the
        // request continues with only what later filters decide.
        if (CdStringUtils.isNullOrBlank(tokenS)) {
            // bypass
            OlapLoggers.AUTHENTICATION.info("[auth] MCP wo/ token auth. %s".formatted(request.getRequestURI()));
            filterChain.doFilter(request, servletResponse);
            return;
        }

        String dev = MCPUtils.getDevTokenS();
        // The dev token is matched only when it is configured and non-blank, and a match installs
        // a fixed administrator principal with Locale.US.
        if (CdStringUtils.isNotNullAndNotBlank(dev) && dev.equals(tokenS)) {
            HttpSession sessionEx = session != null ? session : request.getSession();
            OlapLoggers.AUTHENTICATION.info("[auth] MCP create dev. principal %s".formatted(request.getRequestURI()));
            sessionEx.setAttribute("icCube.principal", new OlapRegularPrincipal("administrator", "administrator", Locale.US));
            MCPSkippableFilter.skipRemaining(request);
            filterChain.doFilter(request, servletResponse);
            return;
        }

        // A non-null result short-circuits signature verification, so demo tokens never reach
        // MCPToken.verify.
        OlapPrincipal demo = mcp.createDemoPrincipal(this.tenants, tokenS);
        if (demo != null) {
            HttpSession sessionEx = session != null ? session : request.getSession();
            OlapLoggers.AUTHENTICATION.info("[auth] MCP create demo principal %s".formatted(request.getRequestURI()));
            sessionEx.setAttribute("icCube.principal", demo);
            MCPSkippableFilter.skipRemaining(request);
            filterChain.doFilter(request, servletResponse);
            return;
        }

        // Any failure while getting keys, verifying the token or mapping its claims ends the
        // request with 401 and no chain call.
        try {
            MCPKeyProvider keys = MCPKeyProvider.getOrCreateInstance();

            MCPTokenClaimsSet cs = MCPToken.verify(
                keys,
                tokenS);

            // The verified claims are turned into a principal against the principals held by the
            // MCP component.
            OlapPrincipal user = cs.wrapForAuth(mcp.getPrincipals());

            HttpSession sessionEx = session != null ? session : request.getSession();
            sessionEx.setAttribute("icCube.principal", user);

            OlapLoggers.AUTHENTICATION.info("[auth] MCP token auth. %s".formatted(request.getRequestURI()));
            MCPSkippableFilter.skipRemaining(request);

        }
        catch (Exception ex) {
            OlapLoggers.AUTHENTICATION.error("[auth] MCP token auth. error %s".formatted(request.getRequestURI()), ex);
            replyNotAuth(servletRequest, servletResponse);
            return;
        }
        // The chain call sits outside the try, so exceptions thrown by later filters or the
        // servlet are not turned into 401.
        filterChain.doFilter(request, servletResponse);
    }

    /**
     * Returns a token only when exactly one Authorization header is present and starts with
     * "Bearer " (case-sensitive). For example, "Bearer  abc " gives "abc", while "bearer abc",
     * "Bearer   " and two headers all give null.
     */
    protected @Nullable String retrieveToken(HttpServletRequest request) {
        Enumeration<String> headers = request.getHeaders("Authorization");

        if (headers.hasMoreElements()) {
            String header = headers.nextElement();
            if (!headers.hasMoreElements()) {
                if (header.startsWith("Bearer ")) {
                    String token = header.substring("Bearer ".length()).trim();
                    if (CdStringUtils.isNotNullAndNotBlank(token)) {
                        return token;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends a bare 401 with no body or challenge header.
     */
    protected void replyNotAuth(ServletRequest servletRequest, ServletResponse servletResponse) throws IOException {
        HttpServletResponse response =  (HttpServletResponse) servletResponse;
        response.sendError(401);
    }
}
