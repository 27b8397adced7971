/*
 * Immutable pair of a shared-reports string and a user-reports string, both set once by the
 * constructor.
 */
package rallemex.iccube.gwt.server.reporting.repository;

public class OlapDocsDashboardsInfo {
	public final String sharedReports;

	public final String userReports;

	public OlapDocsDashboardsInfo(String sharedReports, String userReports) {
		this.sharedReports = sharedReports;
		this.userReports = userReports;
	}
}
