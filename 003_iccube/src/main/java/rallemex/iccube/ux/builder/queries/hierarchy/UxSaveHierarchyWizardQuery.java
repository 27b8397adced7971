/*
 * Handles the final save of the create-hierarchy wizard. The wizard is rebuilt from the JSON the
 * client sent and the hierarchy it describes is added to an existing dimension. All of this
 * happens inside a schema write callback, and the changed schema is then saved. The reply tells
 * the client to navigate to the new hierarchy's use case. The fields are set once by the
 * constructor and only read inside the callback.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardUuidProp;
import rallemex.iccube.builder.ux.meta.hierarchy.wizard.UxBuilderCreateHierarchyWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryExpectedException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import org.jetbrains.annotations.Nullable;

/**
 * Query built by UxSaveHierarchyWizardQueryMeta.doParseQuery; its three fields hold the raw
 * request values untouched until execution.
 */
public class UxSaveHierarchyWizardQuery extends UxSchemaBuilderQuery {
    /**
     * Wizard properties as sent by the client; may be null, and the dimension name is taken from
     * the wizard built from them.
     */
    private final Object props;

    private final Object stepDefs;
    private final Object stepModels;

    public UxSaveHierarchyWizardQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable Object props, Object stepDefs, Object stepModels) {
        super(meta, requestId, schemaId);
        this.props = props;
        this.stepDefs = stepDefs;
        this.stepModels = stepModels;
    }

    /**
     * Every step runs inside the writeSchema callback, so the dimension lookup, the hierarchy
     * addition and the save all use the same lock and builderSchema.
     */
    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Passed unchanged as the revision argument of writeSchema.
        int revNumber = -1;
        return service.writeSchema(
                schemaId,
                revNumber,
                (lock, builderSchema) -> {
                    // Passes -1 as the active step, whereas the validate query passes the step the
                    // client is on.
                    UxBuilderCreateHierarchyWizard wizard = UxWizardDef.setupCreateHierarchyWizardFromJson(queryContext, lock, builderSchema, props, -1, stepDefs, stepModels);

                    UxBuilderWizardUuidProp dimensionName = wizard.getDimensionName();
                    // Checked before the schema is touched, so a missing dimension name ends the
                    // query with an expected error and nothing is added or saved.
                    if (dimensionName == null) {
                        throw new UxQueryExpectedException(UxErrorCode.BUILDER_HIERARCHY_WIZARD_ERROR, "missing props.dimensionName");
                    }

                    IOlapBuilderDimensionDef dimensionDef = builderSchema.getExistingDimension(lock, UxBuilderDimensionUniqueName.create(dimensionName));
                    IOlapBuilderHierarchyDef hierarchyDef = wizard.getHierarchyFromUI();
                    // Must come before the name is built and before saveSchemaDef, so the saved
                    // schema already contains the new hierarchy.
                    dimensionDef.addHierarchyForUX(hierarchyDef);
                    UxBuilderHierarchyUniqueName hierarchyName = UxBuilderHierarchyUniqueName.create(dimensionDef, hierarchyDef);

                    // The commit message is built from the hierarchy unique name, for example "add
                    // hierarchy: " followed by hierarchyName.asString(), and the save is recorded
                    // under the requesting user's name.
                    service.saveSchemaDef(queryContext.getUserName(), lock, builderSchema, "add hierarchy: " + hierarchyName.asString());

                    // The use case is built with hierarchyDef.withCreateLevel() and wrapped in a
                    // NAVIGATE continuation, so the client moves to the new hierarchy after a
                    // successful save.
                    UxUseCase hierarchyUC = UxHierarchyQueryMeta.createUseCase(queryContext, schemaId, null, hierarchyName, hierarchyDef.withCreateLevel());
                    return UxReply.actionSuccess(
                            new UxActionContinuation(
                                    UxActionContinuationKind.NAVIGATE,
                                    hierarchyUC
                            )
                    );
                }
        );
    }
}
