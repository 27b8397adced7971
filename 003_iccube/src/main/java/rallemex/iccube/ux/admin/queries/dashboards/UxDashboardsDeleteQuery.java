/*
 * Admin query that deletes either the active dashboards or one archived copy. Both choices are
 * captured at parse time and forwarded as they are to the reporting helper when the query runs.
 */
package rallemex.iccube.ux.admin.queries.dashboards;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.reporting.UxReportingHelper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxDashboardsDeleteQuery extends UxAdminQuery {
    /**
     * Active or archived
     */
    private final boolean active;
    /**
     * If archived, timestamp
     */
    @Nullable
    private final String timestamp;

    /**
     * The table row builder in this package passes active=true with a null timestamp for active
     * rows, and active=false with the row's backup value for archived rows.
     */
    protected UxDashboardsDeleteQuery(UxQueryMeta meta, OlapRequestId requestId, boolean active, @Nullable String timestamp) {
        super(meta, requestId);
        this.active = active;
        this.timestamp = timestamp;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        return UxReportingHelper.deleteDashboards(queryContext, active, timestamp);
    }
}
