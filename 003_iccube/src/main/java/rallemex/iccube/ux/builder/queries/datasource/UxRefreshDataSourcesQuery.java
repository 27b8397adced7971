/*
 * Refreshes data source columns across the schema by calling the refresh helper with neither a
 * data source nor a table. It runs under a write of the persistent schema and saves once, with a
 * single message, only when the status reports an update. It replies with that status and a RESULT
 * continuation, or with a plain success when nothing changed.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.datatable.refresh.UxDataSourcesRefresh;
import rallemex.iccube.ux.builder.queries.datatable.refresh.UxRefreshTableHelper;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxRefreshDataSourcesQuery extends UxSchemaBuilderQuery {
	public UxRefreshDataSourcesQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
		super(meta, requestId, schemaId);
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
		UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

		return service.writeSchema(schemaId, -1,
				(lock, schema) -> {
					UxDataSourcesRefresh status = UxRefreshTableHelper.refresh(queryContext, lock, schema, null, null);
					// A null status or one with no update skips the save.
					if (status != null && status.isUpdated()) {
						service.saveSchemaDef(queryContext.getUserName(), lock, schema, "refresh all datasources columns");
						return UxReply.actionSuccess(status, new UxActionContinuation(UxActionContinuationKind.RESULT));
					}

					return UxReply.actionSuccess();
				});
	}
}
