/*
 * Answers a create-hierarchy request for one dimension of a persistent schema, working under a
 * read of that schema. If the dimension yields a creation wizard, the reply is a wizard
 * definition: its steps are mapped to UI steps, and a translated final step carries the create
 * action, with a separate validate action. Otherwise an empty hierarchy is built from the
 * dimension and converted into an editable model, and the reply carries that model with a save
 * action. attachUseCase then adds the create-hierarchy use case for the same schema and dimension
 * to the reply.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseWithAllHierarchy;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.hierarchy.wizard.UxBuilderCreateHierarchyWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefReplyPayload;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefStep;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardLastStep;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

public class UxCreateHierarchyQuery extends UxSchemaBuilderQuery {
    private final UxBuilderDimensionUniqueName dimensionName;

    public UxCreateHierarchyQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderDimensionUniqueName dimensionName) {
        super(meta, requestId, schemaId);
        this.dimensionName = dimensionName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Only reads the schema; any writing is left to the save, create and validate actions
        // handed back in the reply.
        return service.readSchema(schemaId, -1,
                (lock, schema) -> {
                    IOlapBuilderDimensionDef dimension = schema.getExistingDimension(lock, dimensionName);
                    UxBuilderCreateHierarchyWizard wizard = UxBuilderCreateHierarchyWizard.create(dimension);
                    // A non-null wizard wins: this branch returns before any hierarchy is built,
                    // so the empty-hierarchy path runs only when create() gives null.
                    if (wizard != null) {
                        UxWizardDef wizardDef = setupWizardDef(queryContext, wizard);
                        return UxReply.success(new UxWizardDefReplyPayload(wizardDef));
                    }
                    // Without a wizard, an empty hierarchy is built from the dimension and only
                    // turned into a model for editing here.
                    IOlapBuilderHierarchyDef hierarchy = dimension.createEmptyHierarchy();
                    // Only hierarchies of the with-All kind get their All level switched on; other
                    // kinds keep whatever the empty hierarchy has.
                    if (hierarchy instanceof OlapBuilderBaseWithAllHierarchy hier) {
                        hier.setHasAllLevel(true);
                    }
                    // The predicate accepts the model type "NAME_WRITE" and rejects every other
                    // type string.
                    queryContext.setModelTypeSetupInfo(modelType -> "NAME_WRITE".equals(modelType));
                    // Parent-child hierarchies need the dimension's data table id set on the
                    // context before the model is converted.
                    if (hierarchy.isParentChild()) {
                        queryContext.setupDimensionTableUUID(dimension.getDataTableId());
                    }
                    int revNumber = schema.getRevNumber();
                    // The revision number is taken from the same schema read, so the model matches
                    // what was locked; the last argument is false here, whereas viewing an
                    // existing hierarchy passes true.
                    UxModel model = queryContext.convertToUxModel(revNumber, lock, dimension, hierarchy, false);
                    // The save action is built from the schema id and dimension name alone, since
                    // the hierarchy is still only in the model.
                    UxAction save = UxSaveHierarchyExQueryMeta.createAction(queryContext, schemaId, dimensionName);
                    return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
                });
    }

    /**
     * Maps each wizard step to its UI form in the wizard's own order. It then adds a last step
     * with the two translated "all done" captions and a create action. Validation goes through its
     * own action, and both actions take only the schema id.
     */
    private UxWizardDef setupWizardDef(UxQueryContext context, UxBuilderCreateHierarchyWizard wizard) {
        UxBabylonService babylon = context.getUxBabylonService();
        String useCaseTitle = babylon.translateUseCaseCaption(UxBuilderUseCaseName.CreateHierarchy.name());
        List<UxWizardDefStep> stepsUI = new ArrayList<>();
        for (UxBuilderWizardStep step : wizard.getSteps()) {
            stepsUI.add(setupWizardStepUI(context, step));
        }
        String captionAllDoneC = babylon.translate("wizard.createHierarchy.allDoneC");
        String captionAllDoneI = babylon.translate("wizard.createHierarchy.allDoneI");
        UxAction create = UxSaveHierarchyWizardQueryMeta.createAction(context, schemaId);
        UxWizardLastStep lastStep = new UxWizardLastStep(captionAllDoneC, captionAllDoneI, create);
        UxAction validate = UxValidateCreateHierarchyWizardQueryMeta.createAction(context, schemaId);
        return new UxWizardDef(useCaseTitle, wizard.getProps(), stepsUI, lastStep, validate);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Uses the same schema id and dimension name the query was parsed from, for both the
        // wizard reply and the model reply.
        reply.withUseCase(UxCreateHierarchyQueryMeta.createUseCase(queryContext, schemaId, dimensionName));
    }

}
