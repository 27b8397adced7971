/*
 * Deletes a named hierarchy from a persistent schema under a write of that schema, then saves the
 * schema definition under the requesting user's name with a message naming the hierarchy. It
 * replies with a bare action success, with no model or payload.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteHierarchyQuery extends UxSchemaBuilderQuery {
    private final UxBuilderHierarchyUniqueName hierarchyName;

    public UxDeleteHierarchyQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderHierarchyUniqueName hierarchyName) {
        super(meta, requestId, schemaId);
        this.hierarchyName = hierarchyName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.writeSchema(schemaId, -1,
                (lock, schema) -> {
                    // Deletion comes before the save so that the saved definition no longer holds
                    // the hierarchy; the save message is "delete hierarchy: " followed by the
                    // name's string form.
                    schema.deleteHierarchy(lock, hierarchyName);
                    service.saveSchemaDef(queryContext.getUserName(), lock, schema,
                            "delete hierarchy: " + hierarchyName.asString());
                    return UxReply.actionSuccess();
                });
    }
}
