/*
 * Deletes one alert definition from the alerts scheduler by its uuid and turns the outcome into a
 * UI reply. A missing or blank uuid counts as nothing to do and is reported as success. A
 * scheduler definition error is logged and returned as a validation error rather than thrown.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.common.utils.CdStringUtils;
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

public class UxDeleteAlertQuery extends UxAbstractSchedulerQuery {
    /**
     * Alert id as read from the request; it may be null or blank, which executeQuery treats as a
     * no-op.
     */
    private final @Nullable String uuid;

    protected UxDeleteAlertQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid) {
        super(meta, requestId);
        this.uuid = uuid;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // Returns success without looking up the scheduler, so a request without a uuid cannot
        // fail.
        if (uuid == null || CdStringUtils.isNullOrBlank(uuid))
            return UxReply.actionSuccess();

        IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);
        try {
            // Deletion runs as the requesting user through the runtime context; the null argument
            // is passed through as is.
            scheduler.deleteJobDefinition(queryContext.asRuntimeContext(), queryContext.getUserName(), null, uuid);
            return UxReply.actionSuccess();
        } catch (IcCubeSchedulerDefinitionErrorException ex) {
            // Logged with the uuid and the exception, since the reply built below carries only the
            // translated message.
            OlapLoggers.SCHEDULER.error("[ALERT] delete alert [" + uuid + "] error", ex);
            // The scheduler's own error is translated with the OLAP babylon service and wrapped
            // under DELETE_ALERT_ERROR, so the client sees a delete-specific code with the
            // underlying reason as its text.
            IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(IcCubeSchedulerDefinitionErrorCode.DELETE_ALERT_ERROR,
                    ex.getError().asMessage(queryContext.getOlapBabylonService()));
            UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                    queryContext.getOlapBabylonService(), error);
            return UxReply.validationErrors(validation);
        }
    }
}
