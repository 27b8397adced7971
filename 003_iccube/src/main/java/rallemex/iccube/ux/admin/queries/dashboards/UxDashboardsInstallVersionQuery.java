/*
 * Admin query that installs the dashboards shipped with the kit. It takes no parameters and
 * delegates entirely to the reporting helper.
 */
package rallemex.iccube.ux.admin.queries.dashboards;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.reporting.UxReportingHelper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDashboardsInstallVersionQuery extends UxAdminQuery {

    protected UxDashboardsInstallVersionQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        return UxReportingHelper.installDashboardsFromKit(queryContext);
    }
}
