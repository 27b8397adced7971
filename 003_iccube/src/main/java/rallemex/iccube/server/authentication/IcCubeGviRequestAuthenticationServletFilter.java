/*
 * Authenticates GVI requests from request parameters. A session that already holds a principal
 * passes straight on. Otherwise the user name and password parameters are turned into credentials
 * and checked through the inherited authenticate; when no user name is given, the request is
 * either logged in anonymously, if the inherited anonymousLogon flag allows it, or answered with a
 * no-credentials GVI error. A successful login stores the principal under "icCube.principal" in
 * the HTTP session so later requests skip this path, and each failure writes a GVI not-authorized
 * reply instead of continuing the chain.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.credentials.CdCredentialsP;
import rallemex.common.gvi.GviConstants;
import rallemex.common.utils.CdStringUtils;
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

import org.jetbrains.annotations.Nullable;

public class IcCubeGviRequestAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {

    /**
     * Both names come from the GVI constants enum, so the parameters read here and the names
     * recorded on the principal always match.
     */
    private static final String USER_PARAM = GviConstants.Param.userName.name();
    private static final String PASSWD_PARAM = GviConstants.Param.userPassword.name();

    @Override
    public void doInit(final @Nullable IcCubeServerApplicationContext applicationContext,
                       final FilterConfig configuration) throws ServletException {
        super.doInit(applicationContext, configuration);
    }

    @Override
    public void doFilter(final ServletRequest servletRequest,
                         final ServletResponse servletResponse,
                         final FilterChain filterChain) throws IOException, ServletException {
        // Non-HTTP requests end here without a reply or a call to the chain.
        if (!(servletRequest instanceof final HttpServletRequest request)) {
            return;
        }

        final HttpServletResponse response = (HttpServletResponse) servletResponse;

        final HttpSession session = request.getSession();
        final OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
        // Decision order: existing principal, then explicit credentials, then anonymous login,
        // then a no-credentials error.
        if (principal == null) {
            final CdCredentialsP credentials = getCredentials(request);
            if (credentials != null) {
                performLogin(request, response, filterChain, credentials);
            } else {
                if (anonymousLogon) {
                    performAnonymousLogin(request, response, filterChain);
                } else {
                    replyNotAuthGvi(request, response, null, new GviError(GviErrorCode.NOT_AUTH_NO_CREDENTIALS, "GVI"));
                }
            }
        } else {
            filterChain.doFilter(request, response);
        }
    }

    /**
     * Returns null only when the user name parameter is missing or blank; the password is read as
     * it stands and may be null, leaving extractCredentials to build the user name, password, role
     * and raw values used by performLogin.
     */
    @Nullable
    private CdCredentialsP getCredentials(final HttpServletRequest request) {
        final String userInformation = request.getParameter(USER_PARAM);
        if (CdStringUtils.isNullOrBlank(userInformation)) {
            return null;
        }
        final String password = request.getParameter(PASSWD_PARAM);
        return CdCredentialsP.extractCredentials(userInformation, password, userInformation, password);
    }

    private void performLogin(final HttpServletRequest request, final HttpServletResponse response,
                              final FilterChain filterChain, final CdCredentialsP credentials) throws IOException, ServletException {
        try {
            final OlapPrincipal authenticatedPrincipal = authenticate("HTTP Request", IOlapProtocol.GVI, request, credentials.userName, credentials.userPassword, credentials.userRole);
            if (authenticatedPrincipal != null) {
                // Parameter name and raw value pairs, flattened as name, value, name, value, are
                // kept on the principal.
                authenticatedPrincipal.setAuthHttpParams(new String[]{
                        USER_PARAM, credentials.rawUser,
                        PASSWD_PARAM, credentials.rawPasswd,
                });

                final HttpSession session = request.getSession();
                // Renewing the session id after a successful login keeps the principal, set next
                // on the same session object, under the new id.
                request.changeSessionId();
                session.setAttribute("icCube.principal", authenticatedPrincipal);

                filterChain.doFilter(request, response);
            } else {
                // A null result without an exception is reported like a wrong password, naming the
                // supplied user.
                replyNotAuthGvi(request, response, credentials.userName, new GviError(GviErrorCode.NOT_AUTH_USER, credentials.userName, "GVI"));
            }
        } catch (final OlapMissingRoleException ex) {
            // user doesn't have required role login exception
            OlapLoggers.AUTHENTICATION.warn("GVI authentication failed", ex);
            // The role and user-count failures forward a message localized through babylon; a
            // permission failure sends only the user name.
            replyNotAuthGvi(request, response, credentials.userName, new GviError(GviErrorCode.NOT_AUTH_ROLE_MISSING, credentials.userName, "GVI", ex.getLocalizedMessage(babylon)));
        } catch (final OlapMaxUserExceededException ex) {
            // maximum restricted logged in users exception
            OlapLoggers.AUTHENTICATION.warn("GVI authentication failed", ex);
            replyNotAuthGvi(request, response, credentials.userName, new GviError(GviErrorCode.NOT_AUTH_ROLE_USER_COUNT, credentials.userName, "GVI", ex.getLocalizedMessage(babylon)));
        } catch (final OlapPermissionsException ex) {
            // incorrect login or password
            OlapLoggers.AUTHENTICATION.warn("GVI authentication failed", ex);
            replyNotAuthGvi(request, response, credentials.userName, new GviError(GviErrorCode.NOT_AUTH_USER, credentials.userName, "GVI"));
        }
    }

    private void performAnonymousLogin(final HttpServletRequest request, final HttpServletResponse response,
                                       final FilterChain filterChain) throws IOException, ServletException {
        try {
            final HttpSession session = request.getSession();
            // The anonymous principal is created inside the try, so a role, user-count or
            // permission failure while creating it is reported under the fixed name "anonymous".
            session.setAttribute("icCube.principal", createAuthenticatedAnonymousPrincipal("HTTP Request"));

            filterChain.doFilter(request, response);
        } catch (final OlapMissingRoleException ex) {
            // user doesn't have required role login exception
            OlapLoggers.AUTHENTICATION.warn("GVI authentication failed", ex);
            replyNotAuthGvi(request, response, "anonymous", new GviError(GviErrorCode.NOT_AUTH_ROLE_MISSING, "anonymous", "GVI", ex.getLocalizedMessage(babylon)));
        } catch (final OlapMaxUserExceededException ex) {
            // maximum restricted logged in users exception
            OlapLoggers.AUTHENTICATION.warn("GVI authentication failed", ex);
            replyNotAuthGvi(request, response, "anonymous", new GviError(GviErrorCode.NOT_AUTH_ROLE_USER_COUNT, "anonymous", "GVI", ex.getLocalizedMessage(babylon)));
        } catch (final OlapPermissionsException ex) {
            // incorrect login or password
            OlapLoggers.AUTHENTICATION.warn("GVI authentication failed", ex);
            replyNotAuthGvi(request, response, "anonymous", new GviError(GviErrorCode.NOT_AUTH_USER, "anonymous", "GVI"));
        }
    }
}
