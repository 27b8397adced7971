/*
 * Serves the alerts scheduler's definition file as a download, taking no parameters and delegating
 * to the inherited scheduler query helper.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDownloadAlertsFileQuery extends UxAbstractSchedulerQuery {

    protected UxDownloadAlertsFileQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // The ALERTS kind selects which scheduler's definitions the inherited helper serves.
        return downloadDefinitionFile(queryContext, IcCubeSchedulerKind.ALERTS);
    }
}
