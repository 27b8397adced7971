/*
 * Reloads the columns of one named data source and saves the schema only when the refresh reports
 * a change. It runs inside a write of the persistent schema, and the same lock is used for the
 * lookup, the refresh and the save. A changed refresh is sent back with a RESULT continuation;
 * otherwise the reply is a plain success.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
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

public class UxRefreshDataSourceQuery extends UxSchemaBuilderQuery {
	private final String name;

	public UxRefreshDataSourceQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String name) {
		super(meta, requestId, schemaId);

		this.name = name;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
		UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

		return service.writeSchema(schemaId, -1,
				(lock, schema) -> {
					IOlapBuilderDataSource ds = schema.getExistingDataSource(lock, name);

					// No table is passed, unlike the playground run, so the helper is called for
					// the source ds alone.
					UxDataSourcesRefresh status = UxRefreshTableHelper.refresh(queryContext, lock, schema, ds, null);
					// Saving needs a non-null status that reports an update; an unchanged refresh
					// writes nothing. The save message includes the source's name.
					if (status != null && status.isUpdated()) {
						service.saveSchemaDef(queryContext.getUserName(), lock, schema, "refresh datasource columns: " + ds.getName());
						return UxReply.actionSuccess(status, new UxActionContinuation(UxActionContinuationKind.RESULT));
					}

					return UxReply.actionSuccess();
				});
	}
}
