package rallemex.iccube.server.gvi;

import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.http.IcCubeServlet;
import rallemex.iccube.server.request.processor.gvi.IcCubeGviRequestProcessor;
import rallemex.iccube.ux.processor.servlet.UxRestApiServlet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * This class represent the GVI servlet.
 */
public class GviServlet extends IcCubeServlet {
  private static final long                     serialVersionUID = 719698317543201558L;
  @Nullable private final UxRestApiServlet restApiServlet;

  /**
   * CONSTRUCTOR
   *
   * @param restApiServlet Rest API servlet (may be null).
   */
  public GviServlet(@Nullable UxRestApiServlet restApiServlet) {
    this.restApiServlet = restApiServlet;
  }

  /**
   * @return Request type processed by this servlet.
   */
  @Override
  public OlapRequestType getRequestType() {
    return OlapRequestType.GVI;
  }

  /**
   * Handle servlet request.
   *
   * @param request  Request.
   * @param response Response.
   */
  @Override
  protected void doHandle(HttpServletRequest request, HttpServletResponse response) throws IOException {
    if (this.restApiServlet == null || !UxRestApiServlet.processGviRequest(this.restApiServlet, request, response)) {
      IcCubeServerApplicationContext appContext = getAppContext();
      IcCubeGviRequestProcessor processor = appContext.getGviRequestProcessor();
      processor.processGviRequest(request, response);
    }
  }
}
