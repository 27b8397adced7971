/*
 * Holds a rename request for a data source: an optional info text, the current name and the new
 * name. Each value is set once in the constructor from the parameters its meta parses.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxRenameDataSourceQuery extends UxSchemaBuilderQuery {
	/**
	 * Optional; comes from the request's info parameter and may be null.
	 */
	private final @Nullable String info;
	private final String dataSourceName;
	private final String newDataSourceName;

	public UxRenameDataSourceQuery(UxQueryMeta meta,
								   OlapRequestId requestId,
								   @Nullable String info,
								   UxSchemaId schemaId,
								   String dataSourceName,
								   String newDataSourceName) {
		super(meta, requestId, schemaId);

		this.info = info;
		this.dataSourceName = dataSourceName;
		this.newDataSourceName = newDataSourceName;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
		throw new RuntimeException();
	}
}
