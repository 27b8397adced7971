/*
 * Holds the print configuration together with a single print servlet created in the constructor;
 * the getters return that same configuration and servlet instance every time.
 */
package rallemex.iccube.server.print;

public class IcCubePrintComponent {
  private final IcCubePrintComponentConfiguration configuration;
  private final IcCubePrintServlet servlet;

  public IcCubePrintComponent(IcCubePrintComponentConfiguration configuration) {
    this.configuration = configuration;
    this.servlet = new IcCubePrintServlet();
  }

  public IcCubePrintComponentConfiguration getConfiguration() {
    return configuration;
  }

  public IcCubePrintServlet getServlet() {
    return servlet;
  }
}
