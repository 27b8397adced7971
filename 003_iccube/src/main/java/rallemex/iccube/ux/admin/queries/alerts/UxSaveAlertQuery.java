/*
 * Validates an alert definition coming from the UI, then saves and schedules it in the alerts
 * scheduler. A missing model gives an immediate error reply. Otherwise the UI model is converted
 * to a server alert definition, its scheduled info is cleared, and it is checked against a model
 * type built from the same UI model; errors there become a validation reply. A definition that
 * passes is saved with the UI model's revision number. A scheduler failure during the save is
 * logged and returned as a SAVE_ALERT_ERROR validation reply that carries the scheduler's own
 * message.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.common.exception.CdError;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerAlertJobDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionError;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidator;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModeTypeRepository;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxSaveAlertQuery extends UxAbstractSchedulerQuery {
    /**
     * Null when the request held no model; executeQuery then replies with
     * SCHEDULER_MISSING_ALERT_DEFINITION.
     */
    @Nullable
    private final UxModel model;

    public UxSaveAlertQuery(UxQueryMeta meta,
                            OlapRequestId requestId,
                            @Nullable UxModel model) {
        super(meta, requestId);
        this.model = model;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        if (this.model == null) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.SCHEDULER_MISSING_ALERT_DEFINITION));
        }

        // The cast sits outside both try blocks, so a converted model of another type throws
        // ClassCastException out of executeQuery.
        IcCubeSchedulerAlertJobDefinition serverModel = (IcCubeSchedulerAlertJobDefinition) queryContext.convertToServerModel(this.model);
        try {
            // Cleared before both validation and saving, so the definition handed to the scheduler
            // has null scheduled info.
            serverModel.setScheduledInfo(null);
            UxModeTypeRepository repository = queryContext.getUxModelTypeRepository();
            // The type comes from the UI model, not the converted definition, so both must
            // describe the same alert.
            UxModelType type = repository.createTypeFromUiModel(queryContext, this.model);
            UxBabylonService babylon = queryContext.getUxBabylonService();
            // Problems surface as an OlapContextualBigException whose error list becomes the
            // validation reply below; the third argument is always null and the flag always true
            // here.
            IcCubeSchedulerDefinitionValidator.validateDefinition(babylon, type, null, serverModel, true);
        } catch (OlapContextualBigException ex) {
            UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                                                                          queryContext.getOlapBabylonService(),
                                                                          ex.getErrors());
            return UxReply.validationErrors(validation);
        }

        IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);
        try {
            // The revision passed to the scheduler comes from the UI model.
            int revNumber = model.getRevNumber();
            scheduler.saveAndScheduleJobDefinition(queryContext.asRuntimeContext(),
                                                   queryContext.getUserName(),
                                                   revNumber,
                                                   serverModel);
            return UxReply.actionSuccess();
        } catch (IcCubeSchedulerDefinitionErrorException ex) {
            // The alert name is taken from the converted definition for the log line.
            OlapLoggers.SCHEDULER.error("[ALERT] save alert [" + serverModel.getAlertName() + "] error", ex);

            // The scheduler's error is rendered to a message with the Olap babylon service and
            // wrapped, so the user sees SAVE_ALERT_ERROR together with the underlying cause.
            IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(IcCubeSchedulerDefinitionErrorCode.SAVE_ALERT_ERROR,
                                                                                      ex.getError()
                                                                                        .asMessage(queryContext.getOlapBabylonService()));
            UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                                                                          queryContext.getOlapBabylonService(),
                                                                          error);
            return UxReply.validationErrors(validation);
        }
    }
}
