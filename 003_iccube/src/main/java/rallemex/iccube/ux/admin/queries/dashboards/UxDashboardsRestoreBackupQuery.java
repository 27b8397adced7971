/*
 * Admin query that restores dashboards to a backup identified by a timestamp, delegating the
 * restore to the reporting helper.
 */
package rallemex.iccube.ux.admin.queries.dashboards;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.reporting.UxReportingHelper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDashboardsRestoreBackupQuery extends UxAdminQuery {
    /**
     * Set from the "timestamp" parameter, which parseQuery reads with getExistingStringParameter.
     */
    private final String timestamp;

    protected UxDashboardsRestoreBackupQuery(UxQueryMeta meta, OlapRequestId requestId, String timestamp) {
        super(meta, requestId);
        this.timestamp = timestamp;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        return UxReportingHelper.restoreDashboardsTo(queryContext, timestamp);
    }
}
