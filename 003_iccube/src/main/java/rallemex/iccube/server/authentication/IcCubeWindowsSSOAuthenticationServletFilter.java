/*
 * Authenticates Windows single-sign-on users once per HTTP session. The container's remote user
 * name is optionally stripped of its domain and passed to the inherited authenticate method, and
 * the resulting principal is stored in the session under "icCube.principal". Later requests on the
 * session find that principal and go straight down the chain. Any failure invalidates the session
 * and writes an "err:"-prefixed text body rather than an error status, while a missing session or
 * blank remote user throws ServletException.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.OlapMaxUserExceededException;
import rallemex.iccube.pub.authorization.OlapMissingRoleException;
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
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.regex.PatternSyntaxException;

public class IcCubeWindowsSSOAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {
  /**
   * Set from the init parameter "ignoreDomainInPrincipal". Boolean.parseBoolean turns anything
   * other than a case-insensitive "true", including a missing value, into false.
   */
  private boolean ignoreDomainInPrincipal;
  /**
   * Regular expression passed to String.split to separate the domain from the user name; it is
   * read only when ignoreDomainInPrincipal is true. For example, a configured value of two
   * backslashes matches a single backslash.
   */
  private String domainPrincipalSplitter;

  @Override
  public void doInit(IcCubeServerApplicationContext applicationContext, FilterConfig configuration) throws ServletException {
    super.doInit(applicationContext, configuration);

    String ignoreDomainNameParam = configuration.getInitParameter("ignoreDomainInPrincipal");

    this.ignoreDomainInPrincipal = Boolean.parseBoolean(ignoreDomainNameParam);

    this.domainPrincipalSplitter = configuration.getInitParameter("domainPrincipalSplitter");

  }

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

    HttpServletRequest request = (HttpServletRequest) servletRequest;
    // getSession(false) never creates a session here; a missing one is reported as an internal
    // error instead of starting a login.
    HttpSession session = request.getSession(false);

    if (session == null) {
      throw new ServletException("internal error : missing HTTP session!");
    }

    if (OlapLoggers.AUTHENTICATION.isDebugEnabled()) {
      OlapLoggers.AUTHENTICATION.debug("authentication : SSO icCube adaptation");
    }

    OlapPrincipal icCubePrincipal = (OlapPrincipal) session.getAttribute("icCube.principal");

    if (icCubePrincipal != null) {
      if (OlapLoggers.AUTHENTICATION.isDebugEnabled()) {
        OlapLoggers.AUTHENTICATION.debug("authentication : SSO icCube adaptation - previous principal : " + icCubePrincipal.getName());
      }

      // already authenticated
      filterChain.doFilter(servletRequest, servletResponse);
    } else {
      String windowsUserName = getWindowsUserName(request);

      if (OlapLoggers.AUTHENTICATION.isDebugEnabled()) {
        OlapLoggers.AUTHENTICATION.debug("authentication : SSO icCube adaptation - windows user name : " + windowsUserName);
      }

      // if user names are coming with the domain, there should be a way to remove it to match admin-database user names.
      if (ignoreDomainInPrincipal) {
        try {
          // Exactly two parts are required. With a backslash splitter, "CORP\jdoe" gives ["CORP",
          // "jdoe"] and the user becomes "jdoe". A bare "jdoe" gives one part and is refused.
          String keys[] = windowsUserName.split(this.domainPrincipalSplitter);

          if (keys.length != 2) {
            if (OlapLoggers.AUTHENTICATION.isInfoEnabled()) {
              OlapLoggers.AUTHENTICATION.info("authentication failed [" + windowsUserName + "] - unable to find Windows domain [" + this.domainPrincipalSplitter + "]");
            }

            sendUnauthorized(session, (HttpServletResponse) servletResponse, windowsUserName + " (user domain error)");

            return;
          }

          windowsUserName = keys[1];
        } catch (PatternSyntaxException ex) {
          // domainSplitter is potentially evil
          OlapLoggers.AUTHENTICATION.info("authentication failed [" + windowsUserName + "] - Windows domain pattern error [" + this.domainPrincipalSplitter + "]", ex);

          sendUnauthorized(session, (HttpServletResponse) servletResponse, windowsUserName + " (user name error)");

          return;
        }
      }

      try {
        // Only the user name is supplied. The permission exceptions that authenticate throws are
        // caught below, each adding its own reason suffix to the response.
        OlapPrincipal authenticatedPrincipal = authenticate("Windows SSO", IOlapProtocol.NA, request, windowsUserName, null, null);

        // The principal stored here is what the first branch of doFilter finds on later requests,
        // so authentication runs once per session.
        if (authenticatedPrincipal != null) {
          // just save the principal and leave
          session.setAttribute("icCube.principal", authenticatedPrincipal);

          if (OlapLoggers.AUTHENTICATION.isDebugEnabled()) {
            OlapLoggers.AUTHENTICATION.debug("authentication : SSO icCube adaptation - authenticated principal : " + windowsUserName);
          }

          filterChain.doFilter(servletRequest, servletResponse);
        } else {
          if (OlapLoggers.AUTHENTICATION.isInfoEnabled()) {
            OlapLoggers.AUTHENTICATION.info("authentication failed [" + windowsUserName + "]");
          }

          // hmmm, this should never happen
          // (just error response - this will be caught by icCube JS login management)
          sendUnauthorized(session, (HttpServletResponse) servletResponse, windowsUserName + " (user unknown)");
        }
      } catch (OlapMissingRoleException ex) {
        OlapLoggers.AUTHENTICATION.info("authentication failed [" + windowsUserName + "]", ex);

        // (just error response - this will be caught by icCube JS login management)
        sendUnauthorized(session, (HttpServletResponse) servletResponse, windowsUserName + " (role)");
      } catch (OlapMaxUserExceededException ex) {
        OlapLoggers.AUTHENTICATION.info("authentication failed [" + windowsUserName + "]", ex);

        // (just error response - this will be caught by icCube JS login management)
        sendUnauthorized(session, (HttpServletResponse) servletResponse, windowsUserName + " (resource exceeded)");
      } catch (OlapPermissionsException ex) {
        // Any other permission failure is answered with the bare user name and no reason suffix.
        OlapLoggers.AUTHENTICATION.info("authentication failed [" + windowsUserName + "]", ex);

        // (just error response - this will be caught by icCube JS login management)
        sendUnauthorized(session, (HttpServletResponse) servletResponse, windowsUserName);
      }
    }
  }

  // ============================================================================================
  // utility
  // ============================================================================================

  private String getWindowsUserName(HttpServletRequest request) throws ServletException {
    // getRemoteUser returns the name set by the container's authentication. A null or blank value
    // becomes a ServletException rather than an "err:" reply.
    String remoteUser = request.getRemoteUser();

    if (CdStringUtils.isNullOrBlank(remoteUser)) {
      throw new ServletException("internal error : missing HTTP remote user!");
    }

    // do not use principal name here
    return remoteUser;
  }

  /**
   * Invalidates the session so the next request starts authentication over, then writes the
   * message as the response body without setting a status. Closing the writer also closes the
   * response output stream.
   */
  private void sendUnauthorized(HttpSession session, HttpServletResponse httpResponse, String response) throws IOException {
    if (session != null) {
      session.invalidate();
    }

    // now use icCube protocol and format, thus the GWT client will catch it
    // and perform a proper login

    Writer writer = new OutputStreamWriter(httpResponse.getOutputStream());
    // For example, for user "jdoe" with a role failure the body is "err:icCube authorization
    // error: jdoe (role)", encoded with the platform default charset.
    writer.append(getErrorMessage("icCube authorization error: ") + response).close();
  }

  private String getErrorMessage(String message) {
    return "err:" + message;
  }
}
