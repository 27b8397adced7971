/*
 * Immutable result of availableDashboardsVersion: the kit and installed version labels (the
 * installed label is "n/a" when nothing is installed) and whether the kit is newer.
 */
package rallemex.iccube.ux.admin.queries.reporting;

public class UxReportingVersionInfo {
  
  public final String kitVersion;
  public final String installedVersion;
  public final boolean isNewer;
  
  public UxReportingVersionInfo(String kitVersion,
                                String installedVersion,
                                boolean isNewer) {
    this.kitVersion = kitVersion;
    this.installedVersion = installedVersion;
    this.isNewer = isNewer;
  }

}
