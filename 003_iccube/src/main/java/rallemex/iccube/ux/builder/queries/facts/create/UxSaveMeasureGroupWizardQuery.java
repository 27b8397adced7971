/*
 * Saves the result of the create-measure-group wizard into the persistent schema. The raw props,
 * step definitions and step models sent by the client are rebuilt into a
 * UxBuilderCreateMeasureGroupWizard inside a schema write. The measure group the wizard built is
 * inserted, and the schema is saved with a text that describes the operation. The reply is a
 * NAVIGATE continuation: it points to the new measure group, or to the Measures use case if the
 * wizard produced no group.
 */
package rallemex.iccube.ux.builder.queries.facts.create;

import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.ux.meta.facts.wizard.UxBuilderCreateMeasureGroupWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupReference;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.queries.facts.UxMeasureGroupQueryMeta;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.action.UxActionSetup;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class UxSaveMeasureGroupWizardQuery extends UxSchemaBuilderQuery {

    /**
     * Raw request values, kept unparsed until the schema write. props may be null; the step fields
     * were required when the request was parsed.
     */
    private final Object props;
    private final Object stepDefs;
    private final Object stepModels;

    public UxSaveMeasureGroupWizardQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                                         @Nullable Object props, Object stepDefs, Object stepModels) {
        super(meta, requestId, schemaId);
        this.props = props;
        this.stepDefs = stepDefs;
        this.stepModels = stepModels;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        int revNumber = -1;
        // The whole insert and save runs inside this write callback, under the lock it provides.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {

            // Step index -1 is passed here, while the validate query passes the client's
            // activeStep.
            UxBuilderCreateMeasureGroupWizard wizard = UxWizardDef.setupCreateMeasureGroupWizardFromJson(queryContext,
                    props, -1, stepDefs, stepModels);
            OlapBuilderErrorManager errorManager = new OlapBuilderErrorManager(true);

            IOlapBuilderBaseFactsDef measureGroupUI = wizard.getCreatedMeasureGroupFromUI();
            String operation;
            UxBuilderMeasureGroupReference measureGroupRef = null;
            if (measureGroupUI != null) {
                // The returned reference gives the cube and measure group names, which are used
                // for the save text and for navigation.
                measureGroupRef = schema.insertMeasureGroup(lock, measureGroupUI);
                // Example: a group named Orders in cube Sales gives "add measure group: " plus the
                // unique name's asString form of that pair.
                operation = "add measure group: " + UxBuilderMeasureGroupUniqueName.create(measureGroupRef.cube, measureGroupRef.measureGroup).asString();
            } else {
                // With no group to insert, an error is recorded locally and the schema is still
                // saved below, with operation "n/a".
                errorManager.addError(OlapBuilderErrorCode.UNEXPECTED_ERROR, new Serializable[] {"missing wizard view"});
                operation = "n/a";
            }

            // Runs on both branches, so a save happens even when nothing was inserted.
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);

            UxActionContinuation continuation;
            if (measureGroupRef != null) {
                // The new group's use case is built with UxActionSetup.ALL and a null argument,
                // from the same cube and group names.
                continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE,
                        UxMeasureGroupQueryMeta.createUseCase(queryContext, UxActionSetup.ALL, schemaId, null,
                                UxBuilderMeasureGroupUniqueName.create(measureGroupRef.cube, measureGroupRef.measureGroup))
                );
            } else {
                continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE, queryContext.getUseCase(UxBuilderUseCaseName.Measures, schemaId));
            }
            return UxReply.actionSuccess(continuation);
        });
    }

}
