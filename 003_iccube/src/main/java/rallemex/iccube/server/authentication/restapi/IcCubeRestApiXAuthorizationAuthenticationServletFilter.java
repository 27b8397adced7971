/*
 * Authenticates REST API calls from an X-AUTHORIZATION header that holds Base64 of user:password.
 * doFilter first looks for an OlapPrincipal stored under "icCube.principal" in the HTTP session,
 * and if one is there the request passes straight through. Otherwise getCredentials parses the
 * header and performLogin authenticates it; with no usable header and anonymous logon enabled,
 * performAnonymousLogin creates an anonymous principal instead. Each successful path stores the
 * principal in the session before calling the chain, so later requests in that session skip
 * authentication. Every failure ends in a 401 from requestLogin.
 */
package rallemex.iccube.server.authentication.restapi;

import rallemex.common.credentials.CdCredentialsH;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.pub.principal.OlapPrincipal;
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

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.jetbrains.annotations.Nullable;

public class IcCubeRestApiXAuthorizationAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {
  public static final String HEADER_AUTHORIZATION = "X-AUTHORIZATION";

  @Override
  public void doInit(IcCubeServerApplicationContext applicationContext, FilterConfig configuration) throws ServletException {
    super.doInit(applicationContext, configuration);
  }

  @Override
public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
    throws IOException, ServletException {
    // Non-HTTP requests are neither authenticated nor passed down the chain.
    if (!(servletRequest instanceof HttpServletRequest)) {
      return;
    }

    HttpServletRequest request = (HttpServletRequest) servletRequest;
    HttpServletResponse response = (HttpServletResponse) servletResponse;
    // getSession() creates a session when none exists, so every HTTP request that reaches this
    // point gets one.
    HttpSession session = request.getSession();

    OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
    if (principal == null) {
      CdCredentialsH credentials = getCredentials(request);
    if (credentials != null) {
        performLogin(request, response, filterChain, credentials);
      return;
      }

      // anonymousLogon is inherited and is only consulted when the header is absent or blank, so a
      // header that fails authentication yields a 401 rather than an anonymous login.
      if (anonymousLogon) {
        performAnonymousLogin(request, response, filterChain);
      return;
      }
    } else {
      filterChain.doFilter(request, response);
      return;
    }

    // Reached when no credentials and no anonymous logon exist: the response is 401 and the chain
    // is not called.
    requestLogin(request, ((HttpServletResponse) servletResponse));
  }

  @Nullable
  private CdCredentialsH getCredentials(HttpServletRequest request) {
    // Returns null for a missing or blank header, which makes doFilter fall back to anonymous
    // logon or a 401.
    String authHeader = request.getHeader(HEADER_AUTHORIZATION);
    if (CdStringUtils.isNullOrBlank(authHeader)) {
      return null;
    }

    String credentials = new String(Base64.getDecoder().decode(authHeader), StandardCharsets.ISO_8859_1);
    // The split happens at the first colon only, so the password may itself contain colons:
    // decoded text "a:b:c" gives user "a" and password "b:c".
    int semiColonPos = credentials.indexOf(':');
    String userInformation = credentials.substring(0, semiColonPos);
    String password = credentials.substring(semiColonPos + 1);
    return CdCredentialsH.extractCredentials(authHeader, userInformation, password);
  }

  private void performLogin(HttpServletRequest request,
                            HttpServletResponse response,
                            FilterChain filterChain,
                            CdCredentialsH credentials) throws IOException, ServletException {
    try {
      OlapPrincipal authenticatedPrincipal = authenticate(
          "Rest API X-AUTHORIZATION",
          IOlapProtocol.NA,
          request,
          credentials.userName,
          credentials.userPassword,
          credentials.userRole);

      if (authenticatedPrincipal != null) {
        authenticatedPrincipal.setAuthHttpHeaders(new String[]{HEADER_AUTHORIZATION, credentials.raw});

        HttpSession session = request.getSession();
        // changeSessionId gives the existing session a new id and keeps its attributes, so the id
        // handed out before login is not the one that carries the authenticated principal.
        request.changeSessionId();
        session.setAttribute("icCube.principal", authenticatedPrincipal);
        filterChain.doFilter(request, response);
      } else {
        // Both a null principal and an OlapPermissionsException are answered with 401; the
        // exception is logged first.
        requestLogin(request, response);
      }
    } catch (OlapPermissionsException ex) {
      OlapLoggers.AUTHENTICATION.warn("authentication failed", ex);
      requestLogin(request, response);
    }
  }

  private void performAnonymousLogin(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
    try {
      HttpSession session = request.getSession();
      OlapPrincipal principal = createAuthenticatedAnonymousPrincipal("Rest API X-AUTHORIZATION");
      session.setAttribute("icCube.principal", principal);
      filterChain.doFilter(request, response);
    } catch (OlapPermissionsException ex) {
      OlapLoggers.AUTHENTICATION.warn("anonymous authentication failed", ex);
      requestLogin(request, response);
    }
  }

  private void requestLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // Only the status is set here and no challenge header is added, so clients must already know
    // to send X-AUTHORIZATION.
    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
  }
}
