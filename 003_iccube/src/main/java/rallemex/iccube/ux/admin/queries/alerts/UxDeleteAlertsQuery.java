/*
 * Deletes a batch of alert definitions, making one scheduler call per selected entity, and answers
 * with a single reply for the whole batch. Each deletion is tried on its own: a failure is logged
 * and recorded, and the loop goes on with the rest, so the other deletions still take effect. If
 * any deletion failed, one generic DELETE_ALERTS_ERROR validation error is returned without naming
 * which alerts failed.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionError;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.builder.model.UxBuilderEntityUniqueName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDeleteAlertsQuery extends UxAbstractSchedulerQuery {
    private final int revNumber;
    /**
     * Never null after construction, because a null list from the request becomes an empty one.
     */
    private final List<UxBuilderEntityUniqueName> names;

    protected UxDeleteAlertsQuery(UxQueryMeta meta, OlapRequestId requestId, int revNumber, @Nullable List<UxBuilderEntityUniqueName> names) {
        super(meta, requestId);
        this.revNumber = revNumber;
        // Replacing null with an empty list lets executeQuery test isEmpty without a null check.
        this.names = names != null ? names : new ArrayList<>();
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // An empty selection returns success with no scheduler lookup.
        if (names.isEmpty())
            return UxReply.actionSuccess();

        // Holds the ids whose deletion threw; the reply depends only on whether this list is
        // empty.
        List<String> failedUUIDs = new ArrayList<>();
        IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);
        for (UxBuilderEntityUniqueName name : names) {
            String uuid = name.uuid;
            try {
                scheduler.deleteJobDefinition(queryContext.asRuntimeContext(),
                        queryContext.getUserName(), null, uuid);
            } catch (IcCubeSchedulerDefinitionErrorException ex) {
                // Example: if three names are selected and the second throws, the first and third
                // are still deleted and the reply is a validation error.
                OlapLoggers.SCHEDULER.error("[ALERT] delete alert [%s] error".formatted(uuid), ex);
                failedUUIDs.add(uuid);
            }
        }

        if (!failedUUIDs.isEmpty()) {
            // Unlike the single delete, this error has no message argument, so the cause for each
            // alert appears only in the log.
            IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(IcCubeSchedulerDefinitionErrorCode.DELETE_ALERTS_ERROR);
            UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                    queryContext.getOlapBabylonService(), error);
            return UxReply.validationErrors(validation);
        }

        return UxReply.actionSuccess();
    }
}
