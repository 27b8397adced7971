/*
 * Starts an alert job immediately, outside its schedule, identified by UUID or by name, and
 * optionally waits for it to finish. The reply depends on the caller. REST API callers get an
 * action-performed result holding a validity flag and either the definition UUID or an error
 * message. GUI callers get either plain success or validation errors.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionError;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerJob;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerValidJob;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.action.UxActionPerformed;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Run alert now
 * </p>
 */
public class UxRunNowAlertQuery extends UxAbstractSchedulerQuery {
    //--------------------------------------------------------------------
    // A T T R I B U T E S
    //--------------------------------------------------------------------
    /**
     * the uuid
     */
    @Nullable
    private final String uuid;
    /**
     * the name
     */
    @Nullable
    private final String name;
    /**
     * <code>true</code> to execute sync
     */
    private final boolean sync;

    //--------------------------------------------------------------------
    // C O N S T R U C T O R
    //--------------------------------------------------------------------

    /**
     * Creates a new object
     *
     * @param meta         meta
     * @param requestId    the current {@link OlapRequestId}
     * @param uuid         the schedule uuid
     * @param name         the alert name
     * @param syncExecuton <code>true</code> to execute sync
     */
    protected UxRunNowAlertQuery(UxQueryMeta meta, OlapRequestId requestId,
                                 @Nullable String uuid, @Nullable String name,
                                 boolean syncExecuton) {
        super(meta, requestId);
        this.uuid = uuid;
        this.name = name;
        // When true, the request thread blocks in executeQuery until the started job completes.
        this.sync = syncExecuton;
    }

    //--------------------------------------------------------------------
    // I M P L E M E N T A T I O N
    //--------------------------------------------------------------------

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // There is nothing to run only when both the UUID and the name are null or blank. One of
        // them is enough, so a name alone with a null UUID still reaches the scheduler.
        if ((uuid == null || CdStringUtils.isNullOrBlank(uuid))
                && (name == null || CdStringUtils.isNullOrBlank(name))) {
            return UxReply.actionSuccess();
        }

        try {

            IcCubeScheduler alertScheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);
            // Both identifiers are passed as they are, so either may be null here. The returned
            // job may also be null, and the checks below allow for that.
            IcCubeSchedulerJob schedule = alertScheduler.runOutOfBand(queryContext.asRuntimeContext(),
                    queryContext.getUserName(), uuid, name);

            if (sync && schedule != null) {
                // Blocks until the job is done. Without sync, the reply returns while the job may
                // still be running.
                schedule.waitForCompletion();
            }

            if (queryContext.isForRestApi()) {
                // The flag is true only when the returned job is an IcCubeSchedulerValidJob. A
                // null job gives a false flag and a null UUID.
                return UxReply.actionSuccess(new UxActionPerformed(schedule instanceof IcCubeSchedulerValidJob,
                        (schedule != null ? schedule.getDefinition().getUuid() : null)));
            }

        } catch (IcCubeSchedulerDefinitionErrorException ex) {
            // The log message shows the UUID, which is null when the alert was requested by name
            // only.
            OlapLoggers.SCHEDULER.error("[ALERT] out-of-band alert [%s] error".formatted(uuid), ex);

            // rest
            if (queryContext.isForRestApi()) {
                // REST callers get an action-success reply with a false flag and the localized
                // message, not a validation error.
                return UxReply.actionSuccess(new UxActionPerformed(false, ex.getError().asMessage(queryContext.getOlapBabylonService())));
            }

            // gui
            IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(
                    IcCubeSchedulerDefinitionErrorCode.RUN_NOW_ALERT_ERROR, ex.getError().asMessage(queryContext.getOlapBabylonService()));

            UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                    queryContext.getOlapBabylonService(), error);
            return UxReply.validationErrors(validation);
        }

        // Reached by GUI callers after a run without error, because REST callers have already
        // returned above.
        return UxReply.actionSuccess();
    }
}
