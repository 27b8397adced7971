/*
 * Deletes one named measure from a schema. It takes the write lock through writeSchema, deletes
 * the measure, and saves the schema definition within the same callback. The save records the user
 * name and a "delete measure: " message with the measure name. The reply is a plain action success
 * with no model.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteMeasureQuery extends UxSchemaBuilderQuery {

    private final UxBuilderMeasureUniqueName measureName;

    public UxDeleteMeasureQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderMeasureUniqueName measureName) {
        super(meta, requestId, schemaId);
        this.measureName = measureName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The delete and the save both run inside the write callback, so no other access can see
        // the schema in between.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            schema.deleteMeasure(lock, measureName);
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete measure: " + measureName);
            // Reached only after the save call returns. The reply carries no payload.
            return UxReply.actionSuccess();
        });
    }

}
