/*
 * Immutable holder of three flags that select a report page template variant; isMF returns the wmf
 * flag.
 */
package rallemex.iccube.gwt.server.reporting.component.template;

public class OlapReportHtmlInfo {

  private final boolean wmf;
  private final boolean dev;
  private final boolean help;

  public OlapReportHtmlInfo(boolean wmf, boolean dev, boolean help) {
    this.wmf = wmf;
    this.dev = dev;
    this.help = help;
  }

  public boolean isMF() {
    return wmf;
  }

  public boolean isHelp() {
    return help;
  }

  public boolean isDev() {
    return dev;
  }
}
