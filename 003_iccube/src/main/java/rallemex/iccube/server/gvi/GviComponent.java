/*
 * Pairs the GVI endpoint's configuration with the servlet that serves it. The servlet is built
 * once in the constructor and handed the optional REST API servlet, so both getters return the
 * same instances on every call.
 */
package rallemex.iccube.server.gvi;

import rallemex.iccube.ux.processor.servlet.UxRestApiServlet;

import org.jetbrains.annotations.Nullable;

/**
 * This class represent the GVI endpoint.
 */
public class GviComponent {
  private final GviComponentConfiguration configuration;
  private final GviServlet                servlet;

  /**
   * CONSTRUCTOR
   */
  public GviComponent(GviComponentConfiguration configuration, @Nullable UxRestApiServlet restApiServlet) {
    this.configuration = configuration;
    this.servlet = new GviServlet(restApiServlet);
  }

  /**
   * @return Component configuration.
   */
  public GviComponentConfiguration getConfiguration() {
    return this.configuration;
  }

  /**
   * @return Servlet.
   */
  public GviServlet getServlet() {
    return this.servlet;
  }
}
