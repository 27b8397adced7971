/*
 * Receives an audit event each time a report is opened, with an optional tenant.
 */
package rallemex.iccube.gwt.server.reporting.audit;

import org.jetbrains.annotations.Nullable;

public interface IOlapDocsAuditListener {

    void onReportOpen( @Nullable final String tenant, final String user, final String report_path, final String report_name );

}
