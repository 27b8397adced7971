/*
 * Deletes one measure group from a persisted schema and saves the result. The query holds the
 * group name that its meta parsed from the request. It opens the schema for writing through the
 * schema service, removes the group, saves the schema definition under the current user with a
 * message naming the group, and replies with a plain success.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteMeasureGroupQuery extends UxSchemaBuilderQuery
{

    private final UxBuilderMeasureGroupUniqueName measureGroupName;

    public UxDeleteMeasureGroupQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                                     UxBuilderMeasureGroupUniqueName measureGroupName)
    {
        super(meta, requestId, schemaId);
        this.measureGroupName = measureGroupName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
        throws UxBuilderSchemaServiceException
    {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The delete and the save both run inside the same writeSchema callback and reuse its
        // lock, so the definition that gets saved is the one just changed.
        return service.writeSchema(schemaId, -1, (lock, schema)->{
            schema.deleteMeasureGroup(lock, measureGroupName);
            // The save message is the fixed text followed by the group's string form.
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete measure group: " +
                measureGroupName.asString());
            return UxReply.actionSuccess();
        });
    }
}
