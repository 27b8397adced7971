/*
 * Deletes one named perspective from a persistent schema. Inside writeSchema it removes the
 * perspective, then saves the schema definition with the user's name and a message naming the
 * perspective. It replies with a plain action success.
 */
package rallemex.iccube.ux.builder.queries.perspective;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeletePerspectiveQuery extends UxSchemaBuilderQuery {
    /**
     * Perspective name, taken from the "name" request parameter by UxDeletePerspectiveQueryMeta.
     */
    private final String name;

    public UxDeletePerspectiveQuery(UxQueryMeta meta,
                                    OlapRequestId requestId,
                                    UxSchemaId schemaId,
                                    String name) {
        super(meta, requestId, schemaId);
        this.name = name;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            // Deletion comes before saveSchemaDef so the saved definition no longer holds the
            // perspective; both steps run inside the same writeSchema callback and share its lock.
            schema.deletePerspective(lock, name);
            // Save message; for example, deleting "Sales" records "delete perspective: Sales".
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete perspective: " + name);
            return UxReply.actionSuccess();
        });
    }
}
