/*
 * Servlet for the UX API entry point. It logs the URI at debug level, then hands the request to
 * the application's UxRequestProcessor tagged as UxApi.UX. Any IOException or RuntimeException
 * from processing is logged and turned into an ERROR_UNEXPECTED UX reply, written in English,
 * whose message embeds the exception text. A ServletException is not caught and propagates. The
 * request type reported is UX_API.
 */
package rallemex.iccube.ux.processor.servlet;

import rallemex.common.exception.CdError;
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

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Serializable;

public class UxApiServlet
  extends IcCubeServlet {

  private static final long serialVersionUID = -719655617543201558L;

  public String getEntryPoint() {
    return "/icCube/ux-api/*";
  }

  @Override
  public OlapRequestType getRequestType() {
    return OlapRequestType.UX_API;
  }

  @Override
  protected void doHandle(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    // The guard avoids string concatenation when debug logging is off.
    if ( OlapLoggers.UX_REQUEST_URL.isDebugEnabled() ) {
      OlapLoggers.UX_REQUEST_URL.debug("[UX] (ux-api) servlet [" + request.getRequestURI() + "]");
    }
    //
    // and process
    //
    final IcCubeServerApplicationContext appContext = getAppContext();
    final UxRequestProcessor processor = appContext.getUxRequestProcessor();

    try {
      processor.processUxRequest(UxApi.UX, request, response);
    } catch ( IOException | RuntimeException ex ) {
      OlapLoggers.UX_REQUEST.error("UX request : unexpected error", ex);

      // Example: a RuntimeException with message "x" gives the argument "UX request error : x"; a
      // null message gives "UX request error : null" through string concatenation.
      final UxReply reply = UxReply.error(UxOlapBabylonService.ENGLISH, CdError.create(UxErrorCode.ERROR_UNEXPECTED, new Serializable[]{"UX request error : " + ex.getMessage()}));
      reply.writeResponse(UxBabylonService.ENGLISH(UxApi.UX), request, response, UxApi.UX);
    }
  }
}
