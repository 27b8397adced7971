/*
 * Disables a batch of alert definitions one at a time and passes the revision number from each
 * call to the next. Each successful scheduler call may return a new revision, which the following
 * call then uses. Failures of either exception kind are logged and recorded while the loop
 * continues, so the other alerts are still disabled. Any failure yields one generic
 * SAVE_ALERTS_ERROR validation reply; otherwise the reply is success.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.common.collection.CdPair;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionError;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerJob;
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

public class UxDisableAlertsQuery extends UxAbstractSchedulerQuery {
    private final int revNumber;
    /**
     * Never null, because a null list from the request becomes an empty one.
     */
    private final List<UxBuilderEntityUniqueName> names;

    protected UxDisableAlertsQuery(UxQueryMeta meta, OlapRequestId requestId, int revNumber, @Nullable List<UxBuilderEntityUniqueName> names) {
        super(meta, requestId);
        this.revNumber = revNumber;
        this.names = names != null ? names : new ArrayList<>();
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        if (names.isEmpty())
            return UxReply.actionSuccess();

        List<String> failedUUIDs = new ArrayList<>();
        IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);
        // Local copy, so the field keeps the value the request sent while the loop advances the
        // revision.
        int revNb = revNumber;
        for (UxBuilderEntityUniqueName name : names) {
            String uuid = name.uuid;
            try {
                // Each call gets the latest revision seen so far.
                CdPair<Integer, IcCubeSchedulerJob> res = scheduler.disableAndScheduleJobDefinition(queryContext.asRuntimeContext(),
                        queryContext.getUserName(), revNb, uuid);
                if (res != null) {
                    // Example: starting at 5, if the first call returns (6, job), the second call
                    // uses 6. If the first call returns null or throws, the second call still uses
                    // 5.
                    revNb = res.fst;
                }
            } catch (IcCubeSchedulerDefinitionErrorException | OlapContextualBigException e) {
                // Both exception kinds are caught here, whereas the single disable answers
                // contextual errors with their own messages; in the batch they reach only the log.
                OlapLoggers.SCHEDULER.error("[ALERT] disable alert [%s] error".formatted(uuid), e);
                failedUUIDs.add(uuid);
            }
        }

        if (!failedUUIDs.isEmpty()) {
            // No detail for each alert goes into the error; failedUUIDs serves only to show that
            // something failed.
            IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(IcCubeSchedulerDefinitionErrorCode.SAVE_ALERTS_ERROR);
            UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                    queryContext.getOlapBabylonService(), error);
            return UxReply.validationErrors(validation);
        }

        return UxReply.actionSuccess();
    }
}
