/*
 * Analyses a table found in a data source, given by data source and table name, using the cruncher
 * configuration parsed from the request. The work runs on a clone of the persistent schema: a
 * discovered table definition is created there and handed to UxTableAnalyseQuery.analyse, whose
 * reply is returned. Nothing is saved.
 */
package rallemex.iccube.ux.builder.queries.datatable.analyse;

import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder2.cruncher.UxCruncherConfiguration;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxTableAnalyseExQuery extends UxSchemaBuilderQuery
{
	private final String                  dataSourceName;
	private final String                  discoveredTableName;
	/**
	 * Holds the row cap and the distinct and relation flags that control the analysis.
	 */
	private final UxCruncherConfiguration configuration;

	public UxTableAnalyseExQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String dataSourceName, String discoveredTableName, UxCruncherConfiguration configuration)
	{
		super(meta, requestId, schemaId);
		this.dataSourceName = dataSourceName;
		this.discoveredTableName = discoveredTableName;
		this.configuration = configuration;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException
	{
		UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

		// No client model revision is involved here; -1 is passed where the save query passes the
		// model's revision. Working on a clone keeps the created table out of the stored schema.
		return service.readSchemaClone(schemaId, -1, (lock, schema) ->
		{
			IOlapBuilderDataTableDef data = createDiscoveredTable(queryContext, lock, schema, dataSourceName, discoveredTableName);

			return UxTableAnalyseQuery.analyse(queryContext, lock, schema, data, configuration);
		});
	}
}
