/*
 * Saves the raw text of the alerts definition file by handing it, with the ALERTS scheduler kind,
 * to the base class's saveDefinitionFile, which also produces the reply.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxSaveAlertsFileQuery extends UxAbstractSchedulerQuery {
    @Nullable
    private final String fileContent;

    /**
     * Only fileContent is stored; saveDefinitionFile receives the scheduler kind and the content,
     * not a path.
     */
    protected UxSaveAlertsFileQuery(UxQueryMeta meta,
                                    OlapRequestId requestId,
                                    @Nullable String filePath,
                                    @Nullable String fileContent) {
        super(meta, requestId);
        this.fileContent = fileContent;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // The content is passed on as read, including null.
        return saveDefinitionFile(queryContext, IcCubeSchedulerKind.ALERTS, this.fileContent);
    }
}
