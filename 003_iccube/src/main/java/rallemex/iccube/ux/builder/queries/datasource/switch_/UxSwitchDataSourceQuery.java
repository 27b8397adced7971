/*
 * Carries a request to move a persistent builder schema from one data source to another, and
 * applies it while holding the schema's write lock. The two data source names are stored when the
 * query is built. At execution, the persistent schema service runs a write callback that resolves
 * both names against the locked schema, switches the schema from the first source to the second,
 * saves the schema definition with a message naming both sources, and replies with an action
 * success.
 */
package rallemex.iccube.ux.builder.queries.datasource.switch_;

import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSwitchDataSourceQuery extends UxSchemaBuilderQuery {
    private final String fromDataSource;
    private final String toDataSource;


    public UxSwitchDataSourceQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String fromDataSource, String toDataSource) {
        super(meta, requestId, schemaId);
        this.fromDataSource = fromDataSource;
        this.toDataSource = toDataSource;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The lock given to the callback is passed to every schema call below, so the resolving,
        // the switch and the save all happen inside this one write; the same -1 argument is also
        // used for readSchema elsewhere in this code.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            IOlapBuilderDataSource fromDS = schema.getExistingDataSource(lock, fromDataSource);
            IOlapBuilderDataSource toDS = schema.getExistingDataSource(lock, toDataSource);
            schema.switchDataSource(lock, fromDS, toDS);
            // The save comes after the switch so that the stored definition contains it; the
            // message records both names, for example "switch datasource: a to: b".
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "switch datasource: " + fromDataSource + " to: " + toDataSource);
            return UxReply.actionSuccess();
        });
    }
}
