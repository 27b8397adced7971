/*
 * Servlet for the public REST API. It mirrors the UX API servlet but tags requests as UxApi.REST
 * and reports REST_API as its request type. processGviRequest lets a caller reroute a request here
 * when X-REPORTING equals ic3, ignoring case, and X-REPORTING-COMMAND is not blank. The request is
 * then wrapped so its path info becomes that command, and the boolean result tells the caller
 * whether the request was handled.
 */
package rallemex.iccube.ux.processor.servlet;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.http.IcCubeServlet;
import rallemex.iccube.ux.common.reply.UxApi;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxOlapBabylonService;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxRequestProcessor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Serializable;

public class UxRestApiServlet
  extends IcCubeServlet {

  public static final String URL = "/icCube/api";
  public static final String ENTRY_POINT = URL + "/*";

  private static final long serialVersionUID = 4083057690482712714L;

  public String getEntryPoint() {
    return ENTRY_POINT;
  }

  @Override
  public OlapRequestType getRequestType() {
    return OlapRequestType.REST_API;
  }

  @Override
  protected void doHandle(HttpServletRequest request, HttpServletResponse response)
    throws IOException {
    if ( OlapLoggers.UX_REQUEST_URL.isDebugEnabled() ) {
      OlapLoggers.UX_REQUEST_URL.debug("[UX] (api) servlet [" + request.getRequestURI() + "]");
    }
    //
    // and process
    //
    final IcCubeServerApplicationContext appContext = getAppContext();
    final UxRequestProcessor processor = appContext.getUxRequestProcessor();

    try {
      processor.processUxRequest(UxApi.REST, request, response);
    } catch ( IOException | RuntimeException ex ) {
      OlapLoggers.UX_REQUEST.error("UX request : unexpected error", ex);

      // Same error conversion as the UX API servlet, but the reply is written in UxApi.REST form.
      final UxReply reply = UxReply.error(UxOlapBabylonService.ENGLISH, CdError.create(UxErrorCode.ERROR_UNEXPECTED, new Serializable[]{"UX request error : " + ex.getMessage()}));
      reply.writeResponse(UxBabylonService.ENGLISH(UxApi.REST), request, response, UxApi.REST);
    }
  }

  public static boolean processGviRequest(UxRestApiServlet servlet, HttpServletRequest request, HttpServletResponse response)
    throws IOException {
    final String reporting = request.getHeader("X-REPORTING");
    final String command = request.getHeader("X-REPORTING-COMMAND");
    // Example: X-REPORTING "IC3" with X-REPORTING-COMMAND "cmd" gives true; a missing or blank
    // command, or any other X-REPORTING value, gives false and nothing is written.
    final boolean rest = "ic3".equalsIgnoreCase(reporting) && CdStringUtils.isNotNullAndNotBlank(command);
    if ( rest ) {
      // doHandle is called directly on the given servlet instance with the wrapped request, and
      // the original response is used unchanged.
      servlet.doHandle(new GviRestHttpRequest(request), response);
      return true;
    }
    return false;
  }

  /**
   * Request wrapper that overrides only getPathInfo, returning '/' plus the command header read
   * once at construction; for example, command "cmd" becomes path info "/cmd". Other accessors
   * delegate to the wrapped request.
   */
  static class GviRestHttpRequest
    extends HttpServletRequestWrapper {

    private final String command;

    public GviRestHttpRequest(HttpServletRequest request) {
      super(request);
      this.command = request.getHeader("X-REPORTING-COMMAND");
    }

    protected HttpServletRequest getHttpServletRequest() {
      return (HttpServletRequest) super.getRequest();
    }

    @Override
    public String getPathInfo() {
      return ( '/' + this.command);
    }
  }
}
