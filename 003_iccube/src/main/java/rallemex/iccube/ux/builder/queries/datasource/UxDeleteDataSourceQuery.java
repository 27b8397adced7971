/*
 * Removes the named data source from a persistent schema and saves the schema definition, both
 * under one schema write lock.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteDataSourceQuery extends UxSchemaBuilderQuery {
    private final String name;

    public UxDeleteDataSourceQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String name) {
        super(meta, requestId, schemaId);
        this.name = name;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Delete and save run in the same write callback, so the saved definition reflects the
        // deletion.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            schema.deleteDataSource(lock, name);
            // The save records the user and a message naming the deleted data source.
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete datasource: " + name);

            // No continuation is set here; the action built by `UxDeleteDataSourceQueryMeta`
            // carries the return to the list.
            return UxReply.actionSuccess();
        });
    }
}
