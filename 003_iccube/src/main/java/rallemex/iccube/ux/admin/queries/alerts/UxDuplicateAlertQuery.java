package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionError;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * {@link UxAlertEdit} duplicate
 */
public class UxDuplicateAlertQuery extends UxAbstractSchedulerQuery {
    //--------------------------------------------------------------------
    // A T T R I B U T E S
    //--------------------------------------------------------------------
    /**
     * the info
     */
    @Nullable
    private final String info;
    /**
     * the revision number
     */
    private final int revNumber;
    /**
     * the job schedule uuid
     */
    @Nullable
    private final String uuid;
    /**
     * the new Alert name
     */
    private final String newAlertName;

    //--------------------------------------------------------------------
    // C O N S T R U C T O R
    //--------------------------------------------------------------------
    /**
     * Creates a new object
     *
     * @param meta         meta
     * @param requestId    the current {@link OlapRequestId}
     * @param info         the info
     * @param revNumber    the revision number
     * @param uuid         the job schedule uuid
     * @param newAlertName the new Alert name
     */
    protected UxDuplicateAlertQuery(UxQueryMeta meta, OlapRequestId requestId,
                                    String info, int revNumber, @Nullable String uuid, String newAlertName) {
        super(meta, requestId);
        this.info = info;
        this.revNumber = revNumber;
        this.uuid = uuid;
        this.newAlertName = newAlertName;
    }

    //--------------------------------------------------------------------
    // I M P L E M E N T A T I O N
    //--------------------------------------------------------------------

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        String newUUID = null;
        // A null or blank uuid skips the scheduler entirely and still reports success, so an empty
        // request never creates a copy.
        if (uuid != null && !CdStringUtils.isNullOrBlank(uuid)) {

            try {

                IcCubeScheduler alertScheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);
                // The copy is created and scheduled in one call under the current user, passing
                // the client's revision number; the returned uuid identifies the new definition.
                newUUID = alertScheduler.duplicateAndScheduleJobDefinition(queryContext.asRuntimeContext(),
                        queryContext.getUserName(), revNumber, uuid, newAlertName);

            } catch (IcCubeSchedulerDefinitionErrorException ex) {
                OlapLoggers.SCHEDULER.error("[ALERT] duplicate alert [%s] [%s] error".formatted(uuid, newAlertName), ex);

                // Scheduler errors are wrapped under SAVE_ALERT_ERROR with their localized
                // message, so the client shows a validation error instead of failing the request.
                IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(
                        IcCubeSchedulerDefinitionErrorCode.SAVE_ALERT_ERROR, ex.getError().asMessage(queryContext.getOlapBabylonService()));

                UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                        queryContext.getOlapBabylonService(), error);
                return UxReply.validationErrors(validation);
            }

            UxActionContinuation continuation = null;
            // Callers that send info "table" stay where they are; any other caller is taken to the
            // editor for the new alert, but only when a uuid actually came back.
            if (!"table".equals(info) && newUUID != null) {
                continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE,
                        UxAlertQueryMeta.createUseCase(queryContext, newUUID, newAlertName, null));

            }

            return UxReply.actionSuccess(continuation);
        }

        return UxReply.actionSuccess();
    }

}
