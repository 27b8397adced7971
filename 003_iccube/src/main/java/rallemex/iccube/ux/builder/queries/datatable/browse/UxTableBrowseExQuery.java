/*
 * Browses the first page of a table that is not yet defined in the schema, identified only by a
 * data source name and a discovered table name. Inside a read of a schema clone it builds a table
 * definition with createDiscoveredTable and hands it to UxTableBrowseQuery.browse, so the reply
 * and paging action match those of an ordinary table browse.
 */
package rallemex.iccube.ux.builder.queries.datatable.browse;

import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxTableBrowseExQuery extends UxSchemaBuilderQuery {

    /**
     * Both names come straight from the request; convertValues is always true when the query is
     * parsed by UxTableBrowseExQueryMeta.
     */
    private final String dataSourceName;
    private final String discoveredTableName;
    private final boolean convertValues;

    public UxTableBrowseExQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                                String dataSourceName, String discoveredTableName,
                                boolean convertValues) {
        super(meta, requestId, schemaId);
        this.dataSourceName = dataSourceName;
        this.discoveredTableName = discoveredTableName;
        this.convertValues = convertValues;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
        throws UxBuilderSchemaServiceException
    {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchemaClone(schemaId, -1, (lock, schema) -> {
            // The table definition is built and browsed within the same callback, so both use the
            // lock and schema of this one read.
            IOlapBuilderDataTableDef data = createDiscoveredTable(queryContext, lock, schema, dataSourceName, discoveredTableName);
            return UxTableBrowseQuery.browse(queryContext, lock, schema, schemaId, data, convertValues);
        });
    }

}
