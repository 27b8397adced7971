/*
 * Enables a batch of alert definitions, picked by their unique names, one after another on the
 * alerts scheduler. Each enable call may return a new revision, which is fed into the next call,
 * so the definitions are enabled along a chain of revisions rather than all against the one
 * revision the client sent. Failures do not stop the batch: they are logged and collected, and a
 * single generic error reply is sent if any occurred.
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

/**
 * <p>
 * Enable alerts
 * </p>
 */
public class UxEnableAlertsQuery extends UxAbstractSchedulerQuery {
    //--------------------------------------------------------------------
    // A T T R I B U T E S
    //--------------------------------------------------------------------
    /**
     * the usecase
     */
    private final int revNumber;
    /**
     * the name to enable
     */
    private final List<UxBuilderEntityUniqueName> names;

    //--------------------------------------------------------------------
    // C O N S T R U C T O R
    //--------------------------------------------------------------------
    /**
     * Creates a new object
     *
     * @param meta      meta
     * @param requestId the current {@link OlapRequestId}
     * @param usecase   the usecase
     * @param names     the name to enable
     */
    protected UxEnableAlertsQuery(UxQueryMeta meta, OlapRequestId requestId,
                                  int usecase, @Nullable List<UxBuilderEntityUniqueName> names) {
        super(meta, requestId);
        // The request's "usecase" parameter is the revision number that the first enable call is
        // made against.
        this.revNumber = usecase;
        // A null selection becomes an empty list, so executeQuery can iterate without a null check
        // and return early when the list is empty.
        this.names = names != null ? names : new ArrayList<>();
    }

    //--------------------------------------------------------------------
    // I M P L E M E N T A T I O N
    //--------------------------------------------------------------------

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {

        // Nothing is selected, so the reply is success and the scheduler is not fetched.
        if (names.isEmpty()) {
            return UxReply.actionSuccess();
        }

        List<String> failedUUIDs = new ArrayList<>();
        IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);

        // A local copy lets the revision advance per item while the field keeps the value that was
        // received.
        int revNb = revNumber;

        for (UxBuilderEntityUniqueName name : names) {
            String uuid = name.uuid;

            try {
                CdPair<Integer, IcCubeSchedulerJob> res = scheduler.enableAndScheduleJobDefinition(queryContext.asRuntimeContext(), queryContext.getUserName(), revNb, uuid);
                if (res != null) {
                    // Example: the client sends revision 5 and the first enable returns a pair
                    // whose first value is 6, so the second definition is enabled against revision
                    // 6. A null result leaves the revision as it was.
                    revNb = res.fst;
                }
            } catch (IcCubeSchedulerDefinitionErrorException | OlapContextualBigException e) {
                // A failed item is logged and recorded, its revision is not advanced, and the loop
                // moves on to the next name.
                OlapLoggers.SCHEDULER.error("[ALERT] enable alert [%s] error".formatted(uuid), e);
                failedUUIDs.add(uuid);
            }
        }

        if (!failedUUIDs.isEmpty()) {
            // The error carries only the SAVE_ALERTS_ERROR code, with no UUIDs or scheduler
            // messages. Nothing here undoes the enables that already succeeded.
            IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(
                    IcCubeSchedulerDefinitionErrorCode.SAVE_ALERTS_ERROR);

            UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                    queryContext.getOlapBabylonService(), error);
            return UxReply.validationErrors(validation);
        }

        return UxReply.actionSuccess();
    }

}
