/*
 * Validates the create-data-source wizard at the step a client is on. The query holds the raw
 * wizard state and the active step index. Under a schema read it rebuilds the create wizard, works
 * out the chosen data source type and validates; the result becomes a UI validation returned as an
 * action result. Step 0 is the type choice, so its validation supplies the steps of a typed wizard
 * for that type and sets a title. Any later step goes to a typed wizard carrying the steps from
 * the request.
 */
package rallemex.iccube.ux.builder.queries.datasource.create;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.builder.ux.meta.datasource.UxBuilderDataSourceType;
import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderCreateDataSourceWizard;
import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderCreateTypedDataSourceWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefValidation;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxValidateDataSourceWizardQuery extends UxSchemaBuilderQuery {
    private final Object props;
    private final Object stepDefs;
    private final Object stepModels;
    /**
     * Index in the outer wizard: step 0 selects the data source type, and the typed-wizard steps
     * follow it.
     */
    private final int activeStep;

    public UxValidateDataSourceWizardQuery(UxQueryMeta meta,
                                           OlapRequestId requestId,
                                           UxSchemaId schemaId,
                                           @Nullable Object props,
                                           Object stepDefs,
                                           Object stepModels,
                                           int activeStep) {
        super(meta, requestId, schemaId);
        this.props = props;
        this.stepDefs = stepDefs;
        this.stepModels = stepModels;
        this.activeStep = activeStep;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Only readSchema is used: validation writes nothing and does not use the lock or schema
        // passed to the callback.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            UxBuilderCreateDataSourceWizard wizard = UxWizardDef.setupCreateDataSourceWizardFromJson(queryContext, props, activeStep, stepDefs, stepModels);
            UxBuilderWizardValidation validation = validate(queryContext, wizard);
            UxWizardDefValidation validationUI = setupWizardValidationUI(queryContext, validation);
            return UxReply.actionSuccess(validationUI);
        });
    }

    private UxBuilderWizardValidation validate(UxQueryContext context, UxBuilderCreateDataSourceWizard wizard) {
        // The type is derived from the wizard state before branching, so both branches build their
        // typed wizard from it.
        UxBuilderDataSourceType dsType = setupCreateDataSourceWizardTypeFromUI(context, wizard);

        if (activeStep == 0) {
            return validateDataSourceType(context, wizard, dsType);
        }
        return validateTypedDataSource(context, wizard, dsType);
    }

    private UxBuilderWizardValidation validateDataSourceType(UxQueryContext context, UxBuilderCreateDataSourceWizard wizard, UxBuilderDataSourceType dsType) {
        // A fresh typed wizard for the chosen type provides the steps the client shows after the
        // type step.
        UxBuilderCreateTypedDataSourceWizard typedWizard = dsType.createTypedWizard();
        List<UxBuilderWizardStep> newSteps = typedWizard.getSteps();

        UxBabylonService babylon = context.getUxBabylonService();
        String id = dsType.getId();
        String caption = babylon.translate(id);

        String useCase = babylon.translateUseCaseCaption(UxBuilderUseCaseName.CreateDataSource.name());

        // The title is the use case caption followed by " : " and the translated type caption, but
        // only when that caption is neither null nor blank; with a blank translation the title is
        // the use case caption alone.
        String type = CdStringUtils.isNotNullAndNotBlank(caption) ? " : " + caption : "";
        return new UxBuilderWizardValidation(activeStep, newSteps, useCase + type);
    }

    private UxBuilderWizardValidation validateTypedDataSource(UxQueryContext context, UxBuilderCreateDataSourceWizard wizard, UxBuilderDataSourceType dsType) {
        UxBuilderCreateTypedDataSourceWizard typedWizard = dsType.createTypedWizard();
        List<UxBuilderWizardStep> typedWizardSteps = wizard.getTypedWizardSteps();
        // The typed wizard gets the steps held in the request instead of its own fresh ones, so
        // validation runs against the values the client filled in.
        typedWizard.setSteps(typedWizardSteps);

        // validate
        UxBuilderWizardValidation validation = typedWizard.validate(context.asRuntimeContext(), activeStep - wizard.getTypedWizardStepsOffset());
        // The typed wizard was validated at activeStep minus the offset of the typed steps; for
        // example, active step 3 with an offset of 1 validates typed step 2. The reply still
        // reports the outer activeStep together with the steps that validation returned.
        return new UxBuilderWizardValidation(activeStep, validation.getSteps());
    }

}
