/*
 * Prepares a new, empty measure in an existing measure group for editing, without saving anything.
 * The schema is only read. The unsaved measure is returned in EDIT mode with a save action that
 * targets the group. The measure group reference resolved during execution is kept in a field.
 * attachUseCase reads that field afterwards, so it only attaches a use case after execution has
 * resolved the group.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupReference;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxCreateMeasureQuery extends UxSchemaBuilderQuery {

    private final UxBuilderMeasureGroupUniqueName measureGroupName;

    /**
     * Stays null until the read callback runs. It remains null if execution never reaches that
     * point, and attachUseCase then attaches nothing.
     */
    private @Nullable
    UxBuilderMeasureGroupReference measureGroup;

    public UxCreateMeasureQuery(UxQueryMeta meta, OlapRequestId requestId,
                                UxSchemaId schemaId, UxBuilderMeasureGroupUniqueName measureGroupName) {
        super(meta, requestId, schemaId);
        this.measureGroupName = measureGroupName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            measureGroup = schema.getExistingMeasureGroup(lock, measureGroupName);

            // The empty measure is created from the group definition inside a read callback. No
            // save call follows here, so the schema stays unchanged until the save action is used.
            IOlapBuilderMeasureDef measure = measureGroup.measureGroup.createEmptyMeasure();

            int revNumber = schema.getRevNumber();
            UxModel model = queryContext.convertToUxModel(revNumber, lock, measureGroup.measureGroup, measure, false);
            // Saving goes through UxSaveMeasureExQueryMeta, keyed by the measure group name,
            // because the new measure has no name of its own yet.
            UxAction save = UxSaveMeasureExQueryMeta.createAction(queryContext, schemaId, measureGroupName);
            return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
        });
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        if (measureGroup != null) {
            // The use case name is rebuilt from the cube and group of the resolved reference, not
            // reused from the request parameter.
            reply.withUseCase(
                    UxCreateMeasureQueryMeta.createUseCase(queryContext, schemaId, UxBuilderMeasureGroupUniqueName.create(measureGroup.cube, measureGroup.measureGroup))
            );
        }
    }

}
