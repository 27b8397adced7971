/*
 * Implements HTTP Basic authentication as a servlet filter. A principal already stored in the
 * session under "icCube.principal" lets the request go straight down the chain. Otherwise the
 * Authorization header is decoded into credentials and checked through the inherited authenticate.
 * If no header was sent and anonymous logon is enabled, an anonymous principal is created; if
 * neither applies, the client gets a 401 challenge naming the configured realm. A successful login
 * stores the principal in the session, so later requests skip the header parsing.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.credentials.CdCredentialsH;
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

import org.eclipse.jetty.http.HttpHeader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.jetbrains.annotations.Nullable;

/**
 * icCube HTTP BASIC Authentication.
 */
public class IcCubeBasicAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {

  /**
   * Realm sent in the WWW-Authenticate challenge. doInit sets it from the "realm" init parameter
   * and falls back to "icCube" when that parameter is missing or blank.
   */
  private String realm;

  public IcCubeBasicAuthenticationServletFilter() {}

  @Override
  public void doInit(final IcCubeServerApplicationContext applicationContext, final FilterConfig configuration) throws ServletException {
    super.doInit(applicationContext, configuration);

    realm = configuration.getInitParameter("realm");
    if (CdStringUtils.isNullOrBlank(realm)) {
      realm = "icCube";
    }
  }

  @Override
  public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain) throws IOException, ServletException {
    if (!(servletRequest instanceof HttpServletRequest)) {
      return;
    }

    final HttpServletRequest request = (HttpServletRequest) servletRequest;
    final HttpServletResponse response = (HttpServletResponse) servletResponse;

    // getSession() creates a session when none exists, so even unauthenticated requests get one.
    final HttpSession session = request.getSession();

    // The session key read here is the same one that performLogin and performAnonymousLogin write
    // the principal under.
    final OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
    if (principal != null) {
      filterChain.doFilter(request, servletResponse);
      return;
    }

    // GET CREDENTIALS
    final CdCredentialsH credentials = getCredentials(request);
    // Order matters: a supplied header is always tried, even when anonymous logon is enabled, and
    // anonymous access is granted only when no header was sent at all.
    if (credentials != null) {
      performLogin(request, response, filterChain, credentials);
    } else if (anonymousLogon) {
      performAnonymousLogin(request, response, filterChain);
    } else {
      requestLogin(request, (HttpServletResponse) servletResponse);
    }
  }

  private @Nullable CdCredentialsH getCredentials(final HttpServletRequest request) {
    final String authHeader = request.getHeader(HttpHeader.AUTHORIZATION.asString());
    String credentials = authHeader;
    if (CdStringUtils.isNullOrBlank(credentials)) {
      return null;
    }

    // Drops the scheme word up to the first space, so "Basic <token>" becomes "<token>". If there
    // is no space, indexOf returns -1 and the whole header is kept.
    credentials = credentials.substring(credentials.indexOf(' ') + 1);
    // The decoded bytes are read as ISO-8859-1, so each byte maps to exactly one character.
    credentials = new String(Base64.getDecoder().decode(credentials), StandardCharsets.ISO_8859_1);

    // Splits at the first colon, so the password may contain colons: "bob:a:b" gives user "bob"
    // and password "a:b".
    final int semiColonPos = credentials.indexOf(':');
    final String userInformation = credentials.substring(0, semiColonPos);
    final String password = credentials.substring(semiColonPos + 1);
    // The raw header is passed along with the parts, and performLogin later reads it back as
    // credentials.raw.
    return CdCredentialsH.extractCredentials(authHeader, userInformation, password);
  }

  private void performLogin(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain, final CdCredentialsH credentials) throws IOException, ServletException {
    try {
      final OlapPrincipal authenticatedPrincipal = authenticate("HTTP Basic", IOlapProtocol.NA, request, credentials.userName, credentials.userPassword, credentials.userRole);
      if (authenticatedPrincipal != null) {
        // The original Authorization header is attached to the principal as a name/value pair.
        authenticatedPrincipal.setAuthHttpHeaders(new String[] {HttpHeader.AUTHORIZATION.asString(), credentials.raw});

        final HttpSession session = request.getSession();
        // The session id is changed after authentication and before the principal is stored, so
        // the id issued before login no longer refers to the authenticated session.
        request.changeSessionId();
        session.setAttribute("icCube.principal", authenticatedPrincipal);

        filterChain.doFilter(request, response);
      } else {
        // A null principal is treated like a rejected login, and the client gets a fresh 401
        // challenge.
        requestLogin(request, response);
      }
    } catch (final OlapPermissionsException ex) {
      OlapLoggers.AUTHENTICATION.warn("authentication failed", ex);
      requestLogin(request, response);
    }
  }

  private void performAnonymousLogin(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain) throws IOException, ServletException {
    try {
      final HttpSession session = request.getSession();
      // Unlike performLogin, this path neither changes the session id nor attaches any auth header
      // to the principal.
      session.setAttribute("icCube.principal", createAuthenticatedAnonymousPrincipal("HTTP Basic"));

      filterChain.doFilter(request, response);
    } catch (final OlapPermissionsException ex) {
      OlapLoggers.AUTHENTICATION.warn("anonymous authentication failed", ex);
      requestLogin(request, response);
    }
  }

  private void requestLogin(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    // The challenge header must be set before sendError, which commits the response.
    response.setHeader(HttpHeader.WWW_AUTHENTICATE.asString(), "Basic realm=\"" + realm + "\"");
    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
  }

}
