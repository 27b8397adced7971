/*
 * Disables one alert definition in the alerts scheduler and has it rescheduled, passing along the
 * revision number the client sent. A missing or blank uuid returns success without any scheduler
 * call. Two kinds of failure become validation replies. A scheduler definition error is logged and
 * wrapped with a code plus its translated message. A contextual error is passed on with its own
 * error list and is not logged here.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionError;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

public class UxDisableAlertQuery extends UxAbstractSchedulerQuery {
    /**
     * Revision number from the request, handed unchanged to the scheduler.
     */
    private final int revNumber;
    private final @Nullable String uuid;

    protected UxDisableAlertQuery(UxQueryMeta meta, OlapRequestId requestId, int revNumber, @Nullable String uuid) {
        super(meta, requestId);
        this.revNumber = revNumber;
        this.uuid = uuid;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // There is nothing to disable, so success is returned before the scheduler is looked up.
        if (uuid == null || CdStringUtils.isNullOrBlank(uuid))
            return UxReply.actionSuccess();

        try {
            IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);
            // Only whether this call throws decides the reply; its return value is ignored here,
            // whereas the bulk version reads the next revision from it.
            scheduler.disableAndScheduleJobDefinition(queryContext.asRuntimeContext(), queryContext.getUserName(),
                    revNumber, uuid);
            return UxReply.actionSuccess();
        } catch (IcCubeSchedulerDefinitionErrorException ex) {
            OlapLoggers.SCHEDULER.error("[ALERT] disable alert [%s] error".formatted(uuid), ex);
            // The scheduler's message is translated and wrapped under SAVE_ALERT_ERROR, so the
            // client gets that code with the underlying reason as its text.
            IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(IcCubeSchedulerDefinitionErrorCode.SAVE_ALERT_ERROR,
                    ex.getError().asMessage(queryContext.getOlapBabylonService()));
            UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                    queryContext.getOlapBabylonService(), error);
            return UxReply.validationErrors(validation);
        } catch (OlapContextualBigException ex) {
            // Contextual errors already carry their own error list, which goes straight into the
            // validation result without a log entry.
            UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                    queryContext.getOlapBabylonService(), ex.getErrors());
            return UxReply.validationErrors(validation);
        }
    }
}
