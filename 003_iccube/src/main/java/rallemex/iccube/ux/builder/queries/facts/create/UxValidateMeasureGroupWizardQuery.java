/*
 * Checks the create-measure-group wizard at one step against the current schema, without saving
 * anything. The client's wizard state is rebuilt for the given active step. The model type info is
 * set up using the wizard's measureFast flag, and views are resolved for fact mappings. The wizard
 * is then validated against the schema definition, and the result is returned as a UI validation
 * payload.
 */
package rallemex.iccube.ux.builder.queries.facts.create;

import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.builder.ux.meta.facts.wizard.UxBuilderCreateMeasureGroupWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefValidation;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxValidateMeasureGroupWizardQuery extends UxSchemaBuilderQuery {

    private final Object props;
    private final Object stepDefs;
    private final Object stepModels;
    /**
     * Index of the step to validate; it is passed both when the wizard is rebuilt and when it is
     * validated.
     */
    private final int activeStep;

    public UxValidateMeasureGroupWizardQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                                             @Nullable Object props, Object stepDefs, Object stepModels, int activeStep) {
        super(meta, requestId, schemaId);
        this.props = props;
        this.stepDefs = stepDefs;
        this.stepModels = stepModels;
        this.activeStep = activeStep;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Runs under a read, so the schema is only inspected and never saved.
        return service.readSchema(schemaId, -1, (lock, schema) -> {

            UxBuilderCreateMeasureGroupWizard wizard = UxWizardDef.setupCreateMeasureGroupWizardFromJson(queryContext,
                    props, activeStep, stepDefs, stepModels);

            // Read from the rebuilt wizard before setup, so this setup follows the user's choice,
            // while the create query fixes the flag to false.
            boolean measureFast = wizard.isMeasureFast();
            setModelTypesSetupInfoForMeasureGroup(queryContext, lock, schema, true, true, measureFast);
            // Runs before validation, so the schema definition is checked with views resolved for
            // fact mappings.
            solveViewsForFactsMappings(lock, schema);

            UxBuilderWizardValidation validation = wizard.validate(schema.getDefinition(lock), activeStep);
            UxWizardDefValidation validationUI = setupWizardValidationUI(queryContext, lock, schema, validation);

            // Sent back as the action's result payload, not as a navigation.
            return UxReply.actionSuccess(validationUI);
        });
    }

}
