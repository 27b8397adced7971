/*
 * Opens the create-measure-group wizard for a schema and returns its definition, without changing
 * the schema. Inside a read of the persistent schema, it sets up the model type info for measure
 * groups and builds a UxBuilderCreateMeasureGroupWizard for the optional cube. setupWizardDef then
 * turns that wizard into a UxWizardDef. The definition has one UI step per wizard step, a last
 * step whose action runs SaveMeasureGroupWizard, and a validate action that runs
 * ValidateMeasureGroupWizard. The same cubeName also keys the use case attached to the reply.
 */
package rallemex.iccube.ux.builder.queries.facts.create;

import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.facts.wizard.UxBuilderCreateMeasureGroupWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefReplyPayload;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefStep;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardLastStep;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxCreateMeasureGroupQuery extends UxSchemaBuilderQuery {

    /**
     * Null when the request had no "cube" parameter; the same value reaches both the wizard and
     * the use case.
     */
    @Nullable
    private final String cubeName;

    public UxCreateMeasureGroupQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable String cubeName) {
        super(meta, requestId, schemaId);
        this.cubeName = cubeName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The lambda's UxReply becomes the query's reply, and the schema is only read here, never
        // saved.
        return service.readSchema(schemaId, -1, (lock, schema) -> {

            // The last flag is fixed to false here, while the validate query passes the wizard's
            // isMeasureFast value in that position.
            setModelTypesSetupInfoForMeasureGroup(queryContext, lock, schema, true, true, false);

            UxBuilderCreateMeasureGroupWizard wizard = UxBuilderCreateMeasureGroupWizard.create(cubeName);
            UxWizardDef wizardDef = setupWizardDef(queryContext, wizard);
            return UxReply.success(new UxWizardDefReplyPayload(wizardDef));
        });
    }

    /**
     * Wizard step order is kept: step i of the wizard becomes element i of stepsUI.
     */
    private UxWizardDef setupWizardDef(UxQueryContext context, UxBuilderCreateMeasureGroupWizard wizard) {
        UxBabylonService babylon = context.getUxBabylonService();
        String useCaseTitle = babylon.translateUseCaseCaption(UxBuilderUseCaseName.CreateMeasureGroup.name());

        List<UxWizardDefStep> stepsUI = new ArrayList<>();
        for (UxBuilderWizardStep step : wizard.getSteps()) {
            UxWizardDefStep stepUI = setupWizardStepUI(context, step);
            stepsUI.add(stepUI);
        }

        String captionAllDoneC = babylon.translate("wizard.createMeasureGroup.allDoneC");
        String captionAllDoneI = babylon.translate("wizard.createMeasureGroup.allDoneI");
        // Finishing the wizard sends its state to SaveMeasureGroupWizard, which inserts the
        // measure group and saves the schema.
        UxAction create = UxSaveMeasureGroupWizardQueryMeta.createAction(context, schemaId);
        UxWizardLastStep lastStep = new UxWizardLastStep(captionAllDoneC, captionAllDoneI, create);

        // Passed as the wizard's validate action, so the client can check a step against the
        // schema before it saves.
        UxAction validate = UxValidateMeasureGroupWizardQueryMeta.createAction(context, schemaId);

        return new UxWizardDef(useCaseTitle, wizard.getProps(), stepsUI, lastStep, validate);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Uses the same schemaId and cubeName as the query URL, so the attached use case matches
        // the page that was opened.
        reply.withUseCase(UxCreateMeasureGroupQueryMeta.createUseCase(queryContext, schemaId, cubeName));
    }

}
