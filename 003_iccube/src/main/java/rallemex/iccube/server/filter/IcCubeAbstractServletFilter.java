package rallemex.iccube.server.filter;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.OlapMaxUserExceededException;
import rallemex.iccube.pub.authorization.OlapMissingRoleException;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.common.IOlapProtocol;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.gvi.request.common.GviGenericErrorResponse;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Base for icCube servlet filters: resolves the application context once in init and turns
 * authentication or permission failures into a protocol-specific reply.
 */
public abstract class IcCubeAbstractServletFilter implements Filter {
  /**
   * Defaults to English so replies still have a message service before init runs or if init fails.
   */
  protected OlapBabylonService babylon = OlapBabylonService.ENGLISH;
  protected OlapRuntime runtime;

  /**
   * Protected constructor.
   */
  protected IcCubeAbstractServletFilter() {
    /* nothing to do */
  }

  /**
   * Initialize Servlet.
   *
   * @param configuration Servlet configuration.
   * @throws ServletException Error during initialization.
   */
  @Override
  public void init(FilterConfig configuration) throws ServletException {
    ServletContext servletContext = configuration.getServletContext();
    // The server must publish its context under this attribute before filters start; otherwise
    // init fails rather than leaving runtime null.
    var applicationContext = (IcCubeServerApplicationContext)servletContext.getAttribute("icCubeServer.applicationContext");
    if (applicationContext == null) throw new ServletException("icCube internal error (missing application context).");
    this.babylon = new OlapBabylonService(applicationContext.getOlapEngineLocale());
    this.runtime = applicationContext.getRuntime();

    // Runs last so subclasses see babylon and runtime already set.
    doInit(applicationContext, configuration);
  }

  /**
   * Do initialize the filter.
   *
   * @param applicationContext Application context.
   * @param configuration      Filter configuration.
   * @throws ServletException Initialization error.
   */
  protected void doInit(IcCubeServerApplicationContext applicationContext, FilterConfig configuration) throws ServletException {
    // nothing to do by default.
  }

  /**
   * Find protocol type in use.
   *
   * @param request Filter request.
   * @return Protocol type.
   */
  protected static IOlapProtocol setupProtocol(HttpServletRequest request) {
    var servletPath = request.getServletPath();
    if (CdStringUtils.isNotNullAndNotBlank(servletPath)) {
      if (servletPath.startsWith("/icCube/service.gwt")) {
        return IOlapProtocol.GWT;
      } else if (servletPath.startsWith("/icCube/xmla")) {
        return IOlapProtocol.XMLA;
      } else if (servletPath.startsWith("/icCube/gvi")) {
        return IOlapProtocol.GVI;
      } else if (servletPath.startsWith("/icCube/doc") ||
                 servletPath.startsWith("/icCube/report")) {
        return IOlapProtocol.DOC;
      } else if (servletPath.startsWith("/icCube/console") ||
                 servletPath.startsWith("/icCube/ux-api")) {
        return IOlapProtocol.UX_API;
      } else if (servletPath.startsWith("/icCube/api")) {
        return IOlapProtocol.REST_API;
      } else if (servletPath.startsWith("/icCube/ai")) {
        return IOlapProtocol.AI;
      }
    }
    return IOlapProtocol.NA;
  }

  /**
   * Reply authentication failed.
   *
   * @param request  Request.
   * @param response Response.
   * @param protocol Protocol in use.
   * @param details  Error details.
   * @throws IOException Reply error.
   */
  protected void replyAuthenticationFailed(HttpServletRequest request, HttpServletResponse response, IOlapProtocol protocol, @Nullable String details) throws IOException {
    OlapLoggers.AUTHENTICATION.error("[auth] authentication failed [" + protocol + "]" + (details != null ? " " + details : ""));
    GviError error = new GviError(GviErrorCode.NOT_AUTH_USER, "n/a", protocol);
    switch (protocol) {
      case GVI -> replyNotAuthGvi(request, response, "n/a", error);
      default -> replyForbiddenPage(response, error.asMessage(babylon));
    }
  }

  /**
   * Reply denied (permissions error).
   *
   * @param request  Request.
   * @param response Response.
   * @param protocol Protocol type.
   * @param ex       Exception.
   * @throws IOException Reply error.
   */
  protected void replyNotAuthPermsError(HttpServletRequest request, HttpServletResponse response, IOlapProtocol protocol, OlapPermissionsException ex) throws IOException {
    // dispatch
    if ((Object) ex instanceof OlapMissingRoleException missingRoleEx) {
      replyNotAuthMissingRole(request, response, protocol, missingRoleEx);
    } else if ((Object) ex instanceof OlapMaxUserExceededException maxUserEx) {
      replyNotAuthMaxUserExceeded(request, response, protocol, maxUserEx);
    } else {
      OlapLoggers.AUTHENTICATION.error("[auth] authentication failed [" + protocol + "] permissions error", ex);
      GviError error = new GviError(GviErrorCode.NOT_AUTH_USER, ex.getUserName(), protocol);
      switch (protocol) {
        case GVI -> replyNotAuthGvi(request, response, ex.getUserName(), error);
        default -> replyForbiddenPage(response, error.asMessage(babylon));
      }
    }
  }

  /**
   * Reply denied (missing role).
   *
   * @param request  Request.
   * @param response Response.
   * @param protocol Protocol type.
   * @param ex       Exception.
   * @throws IOException Reply error.
   */
  protected void replyNotAuthMissingRole(HttpServletRequest request, HttpServletResponse response, IOlapProtocol protocol, OlapMissingRoleException ex) throws IOException {
    OlapLoggers.AUTHENTICATION.error("[auth] authorization failed [" + protocol + "] missing role", ex);
    GviError error = new GviError(GviErrorCode.NOT_AUTH_ROLE_MISSING, ex.getUserName(), protocol, ex.getLocalizedMessage(babylon));
    switch (protocol) {
      case GVI -> replyNotAuthGvi(request, response, ex.getUserName(), error);
      default -> replyForbiddenPage(response, error.asMessage(babylon));
    }
  }

  /**
   * Reply denied (max. user exceeded).
   *
   * @param request  Request.
   * @param response Response.
   * @param protocol Protocol type.
   * @param ex       Exception.
   * @throws IOException Reply error.
   */
  protected void replyNotAuthMaxUserExceeded(HttpServletRequest request, HttpServletResponse response, IOlapProtocol protocol, OlapMaxUserExceededException ex) throws IOException {
    OlapLoggers.AUTHENTICATION.error("[auth] authorization failed [" + protocol + "] max. user exceeded", ex);
    GviError error = new GviError(GviErrorCode.NOT_AUTH_ROLE_USER_COUNT, ex.getUserName(), protocol, ex.getLocalizedMessage(babylon));
    switch (protocol) {
      case GVI -> replyNotAuthGvi(request, response, ex.getUserName(), error);
      default -> replyForbiddenPage(response, error.asMessage(babylon));
    }
  }

  /**
   * Reply denied (generic error).
   *
   * @param request  Request.
   * @param response Response.
   * @param username Username (may be null).
   * @param error    Error to transmit.
   * @throws IOException Reply error.
   */
  protected void replyNotAuthGvi(HttpServletRequest request, HttpServletResponse response, @Nullable String username, GviError error) throws IOException {
    var englishBabylon = OlapBabylonService.ENGLISH;
    OlapLoggers.AUTHENTICATION.warn("[auth] authentication failed [GVI] (user:" + username + ") - " + error.asFullMessage(englishBabylon));
    GviResponse result = new GviGenericErrorResponse(error);
    result.writeResponse(request, response, babylon);
  }

  /**
   * Reply denied (generic error).
   *
   * @param response Response.
   * @param error    Error to transmit.
   * @throws IOException Reply error.
   */
  protected void replyNotAuthGviEx(HttpServletResponse response, GviError error) throws IOException {
    var message = error.asMessage(babylon);
    var escaped = StringEscapeUtils.escapeHtml4(message);
    response.sendError(HttpServletResponse.SC_FORBIDDEN, escaped);
  }

  /**
   * Reply error page.
   *
   * @param response Response.
   * @param message  Message.
   * @throws IOException Reply error.
   */
  protected void replyForbiddenPage(HttpServletResponse response, String message) throws IOException {
    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
    response.setContentType("text/html");
    Writer out = response.getWriter();
    // message may contain the user name: escape it for the HTML page
    out.write(StringEscapeUtils.escapeHtml4(message));
    out.flush();
  }
}
