/*
 * Loads an existing measure for editing. Inside a readSchema callback it resolves the measure,
 * converts it with its measure group into a model at the current revision, and replies in EDIT
 * mode. The reply carries a save action keyed by the measure's unique name. The resolved measure
 * reference is kept in a field for attachUseCase. That method attaches a use case only once the
 * reference has been set.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureReference;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxMeasureQuery extends UxSchemaBuilderQuery {

    private final UxBuilderMeasureUniqueName name;

    /**
     * Written inside the read callback and read later by attachUseCase. It stays null if execution
     * never resolves the measure.
     */
    private UxBuilderMeasureReference measure;

    public UxMeasureQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderMeasureUniqueName name) {
        super(meta, requestId, schemaId);
        this.name = name;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            measure = schema.getExistingMeasure(lock, name);

            int revNumber = schema.getRevNumber();
            UxModel model = queryContext.convertToUxModel(revNumber, 1, lock, measure.measureGroup, measure.measure, true);
            // Unlike the create query, saving here goes through UxSaveMeasureQueryMeta, keyed by
            // the existing measure's unique name.
            UxAction save = UxSaveMeasureQueryMeta.createAction(queryContext, schemaId, name);
            return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
        });
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        if (measure != null) {
            // The use case name is rebuilt from the cube, group and measure of the resolved
            // reference. The third argument is passed as null.
            reply.withUseCase(
                    UxMeasureQueryMeta.createUseCase(queryContext, schemaId, null, UxBuilderMeasureUniqueName.create(measure.cube, measure.measureGroup, measure.measure))
            );
        }
    }
}
