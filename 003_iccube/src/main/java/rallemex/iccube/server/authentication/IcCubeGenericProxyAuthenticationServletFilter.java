/*
 * Authenticates requests whose identity comes from a front proxy, taking no user name or password
 * from the request. A principal already stored in the session lets the request through. Otherwise
 * the inherited setupProtocol determines the protocol, UTF-8 is set on the request and response,
 * and authenticate is called with null credentials. Success stores the principal in the session
 * after changing the session id; a null result or a permissions error is answered through the
 * inherited reply helpers.
 */
package rallemex.iccube.server.authentication;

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

/**
 * icCube Generic Proxy / Authentication.
 */
public class IcCubeGenericProxyAuthenticationServletFilter extends IcCubeAbstractProxyAuthenticationServletFilter {

  public IcCubeGenericProxyAuthenticationServletFilter() {}

  @Override
  public void doInit(final IcCubeServerApplicationContext applicationContext, final FilterConfig configuration) throws ServletException {
    super.doInit(applicationContext, configuration);
  }

  @Override
  public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain) throws ServletException, IOException {
    // Guarding each debug call avoids building the message strings when debug logging is off.
    if (OlapLoggers.AUTHENTICATION.isDebugEnabled()) {
      OlapLoggers.AUTHENTICATION.debug("[auth] generic proxy authentication : started");
    }

    final HttpServletRequest request = (HttpServletRequest) servletRequest;
    final HttpServletResponse response = (HttpServletResponse) servletResponse;

    final HttpSession session = request.getSession();

    final OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
    if (principal != null) {
      if (OlapLoggers.AUTHENTICATION.isDebugEnabled()) {
        OlapLoggers.AUTHENTICATION.debug("[auth] generic proxy authentication : existing principal (" + principal.getName() + ")");
      }

      filterChain.doFilter(request, response);
      return;
    }

    // CHECK FOR PROTOCOL TO BE PROCESSED
    final IOlapProtocol protocol = setupProtocol(request);
    // Encodings are set only on the login path, so requests that already carry a principal keep
    // the container's defaults.
    servletRequest.setCharacterEncoding("UTF-8");
    servletResponse.setCharacterEncoding("UTF-8");

    performLogin(session, request, response, filterChain, protocol);
  }

  private void performLogin(final HttpSession session, final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain, final IOlapProtocol protocol) throws IOException, ServletException {
    if (OlapLoggers.AUTHENTICATION.isDebugEnabled()) {
      OlapLoggers.AUTHENTICATION.debug("[auth] proxy authentication : perform login for protocol (" + protocol + ")");
    }

    try {
      final OlapPrincipal authenticatedPrincipal = authenticate("Proxy Generic", protocol, request, null, null, null);
      if (authenticatedPrincipal != null) {
        // The session id is renewed before the principal is stored, as in the Basic filter.
        request.changeSessionId();
        session.setAttribute("icCube.principal", authenticatedPrincipal);

        filterChain.doFilter(request, response);
      } else {
        // A null principal counts as failure. The protocol is passed to the reply helper with no
        // exception, and the chain is not continued.
        replyAuthenticationFailed(request, response, protocol, null);
      }
    } catch (final OlapPermissionsException ex) {
      // Permission errors go to a separate reply helper that receives the exception itself, and
      // the request is not forwarded.
      replyNotAuthPermsError(request, response, protocol, ex);
    }
  }

}
