/*
 * Loads one existing measure group from the persistent schema and returns it as an editable model
 * together with a save action bound to the same name. Measure groups that are not of the new
 * generation are rejected with a BUILDER_FACTS_OLD_GENERATION error. The measure group found
 * during execution is kept in a field so that attachUseCase can afterwards attach its navigation
 * use case.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.common.exception.CdError;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupReference;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxMeasureGroupQuery extends UxSchemaBuilderQuery {
    private final UxBuilderMeasureGroupUniqueName measureGroupName;
    /**
     * Assigned inside the readSchema callback and read by attachUseCase; it stays null if the
     * callback never reached the lookup.
     */
    private UxBuilderMeasureGroupReference measureGroup;

    public UxMeasureGroupQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderMeasureGroupUniqueName measureGroupName) {
        super(meta, requestId, schemaId);
        this.measureGroupName = measureGroupName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            measureGroup = schema.getExistingMeasureGroup(lock, measureGroupName);
            // The field is already set when this error is returned, so attachUseCase still
            // attaches the measure group's use case to the error reply.
            if (!measureGroup.measureGroup.isNewGeneration()) {
                return UxReply.error(queryContext, CdError.create(
                        UxErrorCode.BUILDER_FACTS_OLD_GENERATION,
                        measureGroupName.asString()
                ));
            }

            // These two preparation steps run on the resolved measure group before the model types
            // are set up and the model is converted.
            solveViewsForFactsMappings(lock, schema);
            measureGroup.fixCubeName();

            setModelTypesSetupInfoForMeasureGroup(queryContext, lock, schema, true, false, false);
            int revNumber = schema.getRevNumber();
            // The schema's current revision number is passed into the conversion together with the
            // lock.
            UxModel model = queryContext.convertToUxModel(revNumber, lock, schema, measureGroup.measureGroup, true);
            UxAction save = UxSaveMeasureGroupQueryMeta.createAction(queryContext, schemaId, measureGroupName);
            return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
        });
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        if (measureGroup != null) {
            // The use case name is rebuilt from the resolved cube and measure group rather than
            // from the requested name.
            reply.withUseCase(
                    UxMeasureGroupQueryMeta.createUseCase(queryContext, schemaId, null,
                            UxBuilderMeasureGroupUniqueName.create(measureGroup.cube, measureGroup.measureGroup))
            );
        }
    }
}
