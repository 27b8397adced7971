/*
 * Saves a schema-load schedule submitted from the UI and schedules it. A missing model is rejected
 * with an error reply. Otherwise the UI model is converted to a server-side load-schema definition
 * and its scheduled info is cleared. The definition is then validated against the model's type and
 * finally handed to the schemas scheduler together with the model's revision number. Validation
 * failures and scheduler save failures both come back as validation-error replies, not exceptions,
 * so the form can show them.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.common.exception.CdError;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerLoadSchemaJobDefinition;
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

public class UxSaveSchemaScheduleQuery extends UxAbstractSchedulerQuery {
    /**
     * Null when the request carried no model; executeQuery checks for this first.
     */
    @Nullable
    private final UxModel model;

    public UxSaveSchemaScheduleQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxModel model) {
        super(meta, requestId);
        this.model = model;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // Without a model there is nothing to convert or validate, so the missing-load-definition
        // error is returned before any other step.
        if (model == null) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.SCHEDULER_MISSING_LOAD_DEFINITION));
        }

        // The cast assumes the submitted model converts to a load-schema definition; any other
        // definition type would fail here with a ClassCastException.
        IcCubeSchedulerLoadSchemaJobDefinition serverModel =
                (IcCubeSchedulerLoadSchemaJobDefinition) queryContext.convertToServerModel(model);

        try {
            // Scheduled info is reset to null before validation, so the value from the submitted
            // model is neither validated nor passed to the scheduler.
            serverModel.setScheduledInfo(null);

            UxModeTypeRepository repository = queryContext.getUxModelTypeRepository();
            UxModelType type = repository.createTypeFromUiModel(queryContext, model);
            UxBabylonService babylon = queryContext.getUxBabylonService();
            // Failures surface as an OlapContextualBigException carrying a list of errors, which
            // is turned into a validation reply below.
            IcCubeSchedulerDefinitionValidator.validateDefinition(babylon, type, null, serverModel, true);
        } catch (OlapContextualBigException ex) {
            // All collected validation errors are returned together, and nothing is saved in that
            // case.
            UxValidationResult validation = UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(),
                    ex.getErrors());
            return UxReply.validationErrors(validation);
        }

        IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.SCHEMAS);

        try {
            // The revision number is the one embedded in the model when the form was built, for
            // example by UxCreateSchemaScheduleQuery from getCurrentRevNumber.
            int revNumber = model.getRevNumber();
            scheduler.saveAndScheduleJobDefinition(queryContext.asRuntimeContext(), queryContext.getUserName(),
                    revNumber, serverModel);
        } catch (IcCubeSchedulerDefinitionErrorException ex) {
            // The log uses the definition's description to identify the schedule, since it may not
            // yet exist on the server.
            OlapLoggers.SCHEDULER.error("[LOAD SCHEMA] save schedule ["
                    + serverModel.getDescription()
                    + "] error", ex);

            // The scheduler's localized message is wrapped under SAVE_ERROR so the reply names the
            // save step as the one that failed.
            IcCubeSchedulerDefinitionError error = new IcCubeSchedulerDefinitionError(IcCubeSchedulerDefinitionErrorCode.SAVE_ERROR,
                    ex.getError().asMessage(queryContext.getOlapBabylonService()));

            UxValidationResult validation = UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(),
                    error);

            return UxReply.validationErrors(validation);
        }

        // Reached only when validation and the scheduler save both succeed.
        return UxReply.actionSuccess();
    }
}
