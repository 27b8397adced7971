/*
 * Validates one step of the create-hierarchy wizard without changing the schema. It rebuilds the
 * wizard from the client's JSON for the given active step and validates that step. It then looks
 * up the target dimension and prepares the query context for that dimension before building the
 * validation UI that is returned. Everything runs inside a readSchema callback on the lock it
 * provides.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardUuidProp;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.builder.ux.meta.hierarchy.wizard.UxBuilderCreateHierarchyWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefValidation;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxValidateCreateHierarchyWizardQuery extends UxSchemaBuilderQuery {
    private final Object props;

    private final Object stepDefs;
    private final Object stepModels;

    /**
     * Index of the wizard step being validated; the same value is used both to build the wizard
     * and to validate it.
     */
    private final int activeStep;

    public UxValidateCreateHierarchyWizardQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable Object props, Object stepDefs, Object stepModels, int activeStep) {
        super(meta, requestId, schemaId);
        this.props = props;
        this.stepDefs = stepDefs;
        this.stepModels = stepModels;
        this.activeStep = activeStep;
    }

    /**
     * Uses readSchema rather than writeSchema, and nothing here saves, so validation leaves the
     * stored schema unchanged.
     */
    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(
                schemaId,
                -1,
                (lock, builderSchema) -> {
                    UxBuilderCreateHierarchyWizard wizard = UxWizardDef.setupCreateHierarchyWizardFromJson(queryContext, lock, builderSchema, props, activeStep, stepDefs, stepModels);
                    // Validation runs before the dimension-name check, but a missing name still
                    // aborts the reply with an expected error.
                    UxBuilderWizardValidation validation = wizard.validate(queryContext.asRuntimeContext(), activeStep);

                    UxBuilderWizardUuidProp dimensionName = wizard.getDimensionName();
                    if (dimensionName == null) {
                        throw new UxQueryExpectedException(UxErrorCode.BUILDER_HIERARCHY_WIZARD_ERROR, "missing props.dimensionName");
                    }

                    // Fetches the dimension the hierarchy would belong to; its data table id
                    // drives the context setup below.
                    IOlapBuilderDimensionDef dimensionDef = builderSchema.getExistingDimension(lock, UxBuilderDimensionUniqueName.create(dimensionName));
                    // The predicate accepts only the model type name "NAME_WRITE" and rejects
                    // every other name.
                    queryContext.setModelTypeSetupInfo(modelTypeName -> "NAME_WRITE".equals(modelTypeName));
                    queryContext.setupDimensionTableUUID(dimensionDef.getDataTableId());
                    // Both context settings above are made first, so setupWizardValidationUI sees
                    // this dimension's table and model-type setting.
                    UxWizardDefValidation validationUI = setupWizardValidationUI(queryContext, lock, dimensionDef, validation);

                    return UxReply.actionSuccess(validationUI);
                }
        );
    }
}
