/*
 * Loads one alert by its UUID from the alerts scheduler and replies with it as a UI model plus a
 * save action. executeQuery must run before attachUseCase, because it fills the alert and
 * latest-request-UUID fields that the use case reads. Both fields stay null when loading fails.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerAlertJobDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJob;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxAlertQuery extends UxAbstractSchedulerQuery {

    @Nullable
    private final String uuid;

    @Nullable
    private IcCubeSchedulerAlertJobDefinition alert;
    @Nullable
    private String requestUuid;

    protected UxAlertQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid) {
        super(meta, requestId);

        this.uuid = uuid;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // A missing or blank UUID fails early with ALERT_UNKNOWN and an empty detail; an unknown
        // UUID below fails with the UUID itself as detail.
        if (uuid == null || CdStringUtils.isNullOrBlank(uuid))
            return UxReply.error(queryContext, CdError.create(UxErrorCode.ALERT_UNKNOWN, ""));

        final OlapRuntimeContext rContext = queryContext.asRuntimeContext();
        IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);
        // The revision number is read from the scheduler and passed with the alert into the model
        // conversion.
        int revNumber = scheduler.getCurrentRevNumber(rContext);

        alert = (IcCubeSchedulerAlertJobDefinition) scheduler.getScheduleJobDefinition(rContext, uuid);
        if (alert == null)
            return UxReply.error(queryContext, CdError.create(UxErrorCode.ALERT_UNKNOWN, uuid));

        String alertUUID = uuid;

        // The scheduled job's state is set on the loaded definition itself, so the converted model
        // includes it, and its latest request UUID is kept for the use case.
        final UxScheduledJob job = UxScheduledJob.create(queryContext, scheduler.getScheduledJob(rContext, alertUUID));
        this.requestUuid = job.getLatestRequestUUID();

        alert.setScheduledInfo(job);

        UxModel model = queryContext.convertToUxModel(revNumber, alert);
        UxAction save = UxSaveAlertQueryMeta.createAction(queryContext, false, alertUUID);
        return UxReply.success(new UxModelReplyPayload(model, save));
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // When no alert was loaded, the use case gets a null name rather than failing.
        reply.withUseCase(UxAlertQueryMeta.createUseCase(queryContext,
                uuid, alert != null ? alert.getAlertName() : null, requestUuid));
    }
}
