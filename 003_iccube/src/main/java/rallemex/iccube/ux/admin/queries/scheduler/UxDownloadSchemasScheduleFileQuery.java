/*
 * Returns the schemas scheduler's definition file as a download by delegating to the shared
 * downloadDefinitionFile helper with the SCHEMAS scheduler kind.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDownloadSchemasScheduleFileQuery extends UxAbstractSchedulerQuery {

    protected UxDownloadSchemasScheduleFileQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // The kind selects which scheduler's definitions are written into the file.
        return downloadDefinitionFile(queryContext, IcCubeSchedulerKind.SCHEMAS);
    }
}
