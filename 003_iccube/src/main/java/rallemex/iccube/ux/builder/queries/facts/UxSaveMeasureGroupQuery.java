/*
 * Saves a measure group edited in the client model into the persistent schema. Under a write lock
 * tied to the model's revision number, it prepares the model type info and converts the UI model
 * to a server facts definition. It rejects the result when its UUID differs from the requested
 * unique name's UUID. A non-persistent model is inserted; a persistent one is updated in place,
 * and if its name changed it is renamed first and the reply navigates to it. Every path past the
 * UUID check saves the schema definition with a message describing the operation.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupReference;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSaveMeasureGroupQuery extends UxSchemaBuilderQuery {
    private final UxBuilderMeasureGroupUniqueName measureGroupName;
    private final UxModel model;

    public UxSaveMeasureGroupQuery(
        UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
        UxBuilderMeasureGroupUniqueName measureGroupName, UxModel model
    ) {
        super(meta, requestId, schemaId);
        this.measureGroupName = measureGroupName;
        this.model = model;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        // Passes the model's revision number to writeSchema, where the move query passes -1.
        return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) ->
            {
            // Called with the lock before the UI model is converted; the three flags are passed as
            // shown.
            setModelTypesSetupInfoForMeasureGroup(queryContext, lock, schema, true, false, false);

            UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);

            // The converter's result is cast to a facts definition; any other model type fails
            // here with a ClassCastException.
            IOlapBuilderBaseFactsDef measureGroup = (IOlapBuilderBaseFactsDef) converter.convertToServerModel(queryContext, model);

            // Example: the request names UUID A but the model converts to UUID B, giving
            // BUILDER_MODEL_UUID_MISMATCH with A and B; the throw leaves the callback before
            // saveSchemaDef, so nothing is written.
            if (!measureGroup.getUUID().equals(measureGroupName.asUUID())) {
                throw new UxBuilderSchemaServiceException(CdError.create(
                    UxErrorCode.BUILDER_MODEL_UUID_MISMATCH,
                    measureGroupName.asUUID(), measureGroup.getUUID()
                ));
            }

            UxActionContinuation continuation = null;

            String operation;
            // A model that is not yet persistent is treated as a new group and inserted instead of
            // being looked up.
            if (model.isPersistent()) {
                // The comparison is case-sensitive, so changing "Sales" to "sales" takes the
                // rename path.
                if (!measureGroupName.getMeasureGroupName().equals(measureGroup.getMeasureGroupName())) {
                    UxBuilderMeasureGroupReference existingMeasureGroup = schema.renameMeasureGroup(
                        lock, measureGroupName, measureGroup.getMeasureGroupName()
                    );

                    // The renamed group's existing definition receives the converted definition's
                    // content through converter.update.
                    converter.update(existingMeasureGroup.measureGroup, measureGroup);

                    // Only the rename path sets a continuation; its target is built from the
                    // renamed reference, not from the requested unique name.
                    continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE,
                        UxMeasureGroupQueryMeta.createUseCase(queryContext, schemaId, null,
                            UxBuilderMeasureGroupUniqueName.create(existingMeasureGroup.cube, existingMeasureGroup.measureGroup)
                        )
                    );

                    operation = "rename/edit measure group: " + measureGroupName.asString() +
                        " into: " + measureGroup.getMeasureGroupName();
                } else {
                    // With the name unchanged, the group is looked up by the requested unique name
                    // and updated in place, and the continuation stays null.
                    UxBuilderMeasureGroupReference existingMeasureGroup = schema.getExistingMeasureGroup(lock, measureGroupName);
                    converter.update(existingMeasureGroup.measureGroup, measureGroup);

                    operation = "edit measure group: " + measureGroupName.asString();
                }
            } else {
                // The converted definition is inserted as is; the log message uses the requested
                // unique name.
                schema.insertMeasureGroup(lock, measureGroup);
                operation = "add measure group: " + measureGroupName.asString();
            }

            // Saved once, under the same lock, after whichever insert, rename or update ran; the
            // message records that operation.
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);
            return UxReply.actionSuccess(continuation);
            }
        );
    }
}
