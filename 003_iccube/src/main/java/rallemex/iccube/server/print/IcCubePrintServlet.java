/*
 * HTTP entry point for print requests. It reports the PRT request type and hands each request and
 * response to the print request processor held by the server application context; all the print
 * work happens in that processor.
 */
package rallemex.iccube.server.print;

import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.http.IcCubeServlet;
import rallemex.iccube.server.request.processor.print.IcCubePrintRequestProcessor;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class IcCubePrintServlet extends IcCubeServlet {
  private static final long serialVersionUID = 3971086325518363206L;

  @Override
  public OlapRequestType getRequestType() {
    return OlapRequestType.PRT;
  }

  @Override
  protected void doHandle(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    // The processor is looked up from the application context on every request instead of being
    // stored in the servlet.
    IcCubeServerApplicationContext appContext = getAppContext();
    IcCubePrintRequestProcessor processor = appContext.getPrintRequestProcessor();
    processor.processPrintRequest(request, response);
  }
}
