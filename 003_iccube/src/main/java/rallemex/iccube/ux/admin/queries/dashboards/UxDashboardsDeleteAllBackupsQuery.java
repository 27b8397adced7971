/*
 * Admin query that removes every dashboards backup. It carries only its meta and request id, and
 * on execution hands the whole query context to the reporting helper, returning that helper's
 * reply unchanged.
 */
package rallemex.iccube.ux.admin.queries.dashboards;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.reporting.UxReportingHelper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDashboardsDeleteAllBackupsQuery extends UxAdminQuery {

    protected UxDashboardsDeleteAllBackupsQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        return UxReportingHelper.deleteAllDashboardsBackups(queryContext);
    }
}
