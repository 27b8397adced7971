/*
 * Shared base for servlet filters that authenticate HTTP requests. doInit must run first: it
 * fetches the permissions and authentication services from servlet context attributes and reads
 * the anonymousLogon and gwtLogoutRedirectURL init parameters. Subclasses call authenticate, which
 * delegates to the authentication service, then checks the role of a non-null principal and
 * records the auth type. They then call onAuthenticationOk, which stores the principal in the
 * session under "icCube.principal" and either continues the chain or redirects. Anonymous and
 * printing principals go through the same role check before use.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.credentials.CdCredentials;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.pub.principal.OlapAnonymousPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.filter.IcCubeAbstractServletFilter;
import rallemex.iccube.server.request.processor.print.IcCubePrintJob;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.jetbrains.annotations.Nullable;

public abstract class IcCubeAbstractAuthenticationServletFilter extends IcCubeAbstractServletFilter {
    protected static final String GWT_SECURITY_CHECK_LOGOUT = "j_security_check_logout";
    protected static final String GWT_SECURITY_CHECK_USER = "j_security_check_user";
    protected static final String GWT_SECURITY_CHECK = "j_security_check";
    /**
     * Static and mutable, so one value applies to every filter instance; when true and no
     * "_ic3_rewritten" header is present, a successful form login redirects back to the request
     * URL instead of continuing the chain.
     */
    public static boolean LOGIN_REDIRECT_ACTIVATED = false;
    protected IOlapPermissionsService rolePermissionsService;
    /**
     * Filled by doInit from the "anonymousLogon" init parameter and handed to the authentication
     * service on each authenticate call.
     */
    protected boolean anonymousLogon;
    @Nullable
    protected String gwtLogoutRedirectURL;
    /**
     * Set by doInit, which throws if the servlet context attribute is missing, so it is non-null
     * once init succeeds.
     */
    private IOlapAuthenticationService authenticationService;

    protected IcCubeAbstractAuthenticationServletFilter() {
        super();
    }

    protected static CdCredentials extractCredentials(@Nullable String userInformation, @Nullable String password) {
        return CdCredentials.extractCredentials(userInformation, password);
    }

    /**
     * Example: a principal named "bob" with role "admin" gives "bob=admin".
     */
    protected static String createUserRoleInformation(OlapPrincipal principal) {
        StringBuilder sb = new StringBuilder();
        sb.append(principal.getName()).append("=").append(principal.getRoleName());

        return sb.toString();
    }

    protected void onAuthenticationOk(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain, OlapPrincipal principal, boolean demo) throws IOException, ServletException {
        // The same session key is read back by subclasses, such as the Apache filter, to recognise
        // an already authenticated session.
        request.getSession().setAttribute("icCube.principal", principal);

        OlapLoggers.AUTHENTICATION.info("[auth] FORM ok [" + demo + "]");

        if (demo) {
            // NOTE: demo mode, continue with the filter chain
            filterChain.doFilter(request, response);
        } else {
            String _ic3_rewritten = request.getHeader("_ic3_rewritten");
            // A non-blank "_ic3_rewritten" header takes priority over LOGIN_REDIRECT_ACTIVATED,
            // and the client is sent to the header's value.
            if (CdStringUtils.isNotNullAndNotBlank(_ic3_rewritten)) {
                OlapLoggers.AUTHENTICATION.info("[auth] _ic3_rewritten [" + _ic3_rewritten + "]");
                // NOTE: _ic3_rewritten header is defined, redirect to it
                response.sendRedirect(_ic3_rewritten);
            } else if (LOGIN_REDIRECT_ACTIVATED) {
                String queryString = request.getQueryString();
                // Example: URI "/icCube/doc" with query "a=1" redirects to "/icCube/doc?a=1"; a
                // blank query redirects to "/icCube/doc" alone.
                if (CdStringUtils.isNullOrBlank(queryString)) {
                    String url = request.getRequestURI();
                    OlapLoggers.AUTHENTICATION.info("[auth] (wo/ query string) redirect [" + url + "]");
                    response.sendRedirect(url);
                } else {
                    String url = request.getRequestURI() + "?" + queryString;
                    OlapLoggers.AUTHENTICATION.info("[auth] redirect [" + url + "]");
                    response.sendRedirect(url);
                }
            } else {
                // NOTE: proceed with filter chain
                filterChain.doFilter(request, response);
            }
        }
    }

    @Override
    public void doInit(IcCubeServerApplicationContext applicationContext, FilterConfig configuration) throws ServletException {
        super.doInit(applicationContext, configuration);

        ServletContext servletContext = configuration.getServletContext();

        // Both services must be registered as servlet context attributes before this filter
        // starts; either one missing aborts init with a ServletException.
        rolePermissionsService = (IOlapPermissionsService) servletContext.getAttribute("icCube.authorizationService");
        if (rolePermissionsService == null) {
            throw new ServletException("icCube internal error (missing role service).");
        }

        authenticationService = (IOlapAuthenticationService) servletContext.getAttribute("icCube.authenticationService");
        if (authenticationService == null) {
            throw new ServletException("icCube internal error (missing authentication service).");
        }

        anonymousLogon = initAnonymousLogon(configuration);
        gwtLogoutRedirectURL = initGwtLogoutRedirectURL(configuration);
    }

    protected boolean initAnonymousLogon(FilterConfig configuration) {
        final String param = configuration.getInitParameter("anonymousLogon");
        // Only "yes" or "true", in any case, enable it; an absent or other value gives false.
        return param != null && (param.equalsIgnoreCase("yes") || param.equalsIgnoreCase("true"));
    }

    @Nullable
    protected String initGwtLogoutRedirectURL(FilterConfig configuration) {
        String param = configuration.getInitParameter("gwtLogoutRedirectURL");
        // An empty parameter is treated like an absent one and gives null.
        return param != null && param.length() > 0 ? param : null;
    }

    protected OlapPrincipal createAuthenticatedAnonymousPrincipal(final String authType) throws OlapPermissionsException {
        OlapAnonymousPrincipal user = new OlapAnonymousPrincipal();

        // check principal role
        rolePermissionsService.checkUserRole(user);

        // The auth type is set only after checkUserRole returns; a rejected role throws
        // OlapPermissionsException and no principal is returned.
        user.setAuthType(authType);

        return user;
    }

    protected OlapPrincipal createAuthenticatedPrintingPrincipal(final IcCubePrintJob job) throws OlapPermissionsException {
        // The print job's requesting principal is reused as is, but its role is checked again
        // before it is returned.
        OlapPrincipal user = job.getRequestingPrincipal();
        rolePermissionsService.checkUserRole(user);

        return user;
    }

    protected String getAuthenticationServiceName() {
        return authenticationService.getName();
    }

    protected boolean isSameUser(final OlapPrincipal principal, final String userName) {
        return authenticationService.isSameUser(principal, userName);
    }

    protected boolean assertPrincipal(HttpServletRequest request, OlapPrincipal principal) {
        return authenticationService.assertPrincipal(request, principal);
    }

    protected OlapPrincipal authenticate(final String authType, final IOlapProtocol protocol, HttpServletRequest request, @Nullable final String username, @Nullable final String password, @Nullable final String roleName) throws OlapPermissionsException {
        // The result may be null, and then it is returned with no role check and no auth type;
        // otherwise a failed role check throws before setAuthType runs.
        OlapPrincipal principal = authenticationService.authenticate(protocol, request, anonymousLogon, username, password, roleName);
        if (principal != null)
            checkPrincipalRole(principal);
        if (principal != null)
            principal.setAuthType(authType);

        return principal;
    }

    /**
     * check the role of the {@link OlapPrincipal} instance
     */
    private OlapPrincipal checkPrincipalRole(OlapPrincipal principal) throws OlapPermissionsException {
        rolePermissionsService.checkUserRole(principal);

        return principal;
    }

    @Override
    public void destroy() {
    }

    protected void onGwtLogout(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (this.gwtLogoutRedirectURL != null) {
            // The body is "redirect=" followed by the URL, and closing the writer flushes it; the
            // writer uses the platform default charset.
            Writer writer = new OutputStreamWriter(response.getOutputStream());
            writer.append("redirect=").append(this.gwtLogoutRedirectURL).close();
        }
    }
}
