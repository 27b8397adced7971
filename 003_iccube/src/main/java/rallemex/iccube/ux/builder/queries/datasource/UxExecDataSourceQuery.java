/*
 * Runs the SQL kept as a JDBC data source's playground text and replies with the first page of its
 * rows, at most 100, in a table-browse dock named after the data source. All the work happens
 * inside a read of the persistent schema, and the lock handed to the callback is passed on to the
 * refresh helper and to the page browse. The statement is first wrapped as a temporary data table
 * and refreshed, and a refresh error is sent back in place of rows. A source that is not JDBC, or
 * blank SQL, gives an empty page rather than an error.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcStatementDataTable;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.UxResultDockName;
import rallemex.iccube.ux.UxResultDockType;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTableBrowseQuery;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTablePage;
import rallemex.iccube.ux.builder.queries.datatable.refresh.UxDataSourcesRefresh;
import rallemex.iccube.ux.builder.queries.datatable.refresh.UxRefreshTableHelper;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableBrowseReply;

public class UxExecDataSourceQuery extends UxSchemaBuilderQuery {
	/**
	 * Row limit for the playground page; the empty-page replies use the same value, so every reply
	 * here describes page 1 with room for 100 rows.
	 */
	private static final int MAX_ROW_COUNT = 100;

	private final String dataSourceName;

	public UxExecDataSourceQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
			String dataSourceName) {
		super(meta, requestId, schemaId);

		this.dataSourceName = dataSourceName;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
		UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

		return service.readSchema(schemaId, -1,
				(lock, schema) -> {
					IOlapBuilderDataSource dataSource = schema.getExistingDataSource(lock, dataSourceName);
					// Only JDBC sources carry playground SQL in this code; any other kind of
					// source gets page 1 of an empty table.
					if (!(dataSource instanceof OlapBuilderJdbcDataSource jdbc)) {
						return asTablePage(new UxTablePage(MAX_ROW_COUNT, 1, UxTable.empty()));
					}

					String sql = jdbc.getPlayground();
					// Null or blank SQL stops here, before any statement is built or refreshed.
					if (CdStringUtils.isNullOrBlank(sql)) {
						return asTablePage(new UxTablePage(MAX_ROW_COUNT, 1, UxTable.empty()));
					}

					// The statement is named "playground" and uses the source's default fetch
					// size; it is built anew on each call and this code does not add it to the
					// schema.
					OlapBuilderJdbcStatementDataTable table = new OlapBuilderJdbcStatementDataTable("playground", sql, jdbc.getDefaultFetchSize());

					// The refresh runs before browsing so that a failing statement comes back as
					// the refresh result with a RESULT continuation instead of a table page; a
					// null refresh is treated like a clean one and browsing goes on.
					UxDataSourcesRefresh refresh = UxRefreshTableHelper.refresh(queryContext, lock, schema, dataSource, (IOlapBuilderDataTableDef) table);
					if (refresh != null && refresh.hasError()) {
						return UxReply.actionSuccess(refresh, new UxActionContinuation(UxActionContinuationKind.RESULT));
					}

					// Reached only after the refresh reported no error.
					UxTablePage page = execPlayground(queryContext, lock, schema, table);
					return asTablePage(page);
				});
	}

	protected UxReply asTablePage(UxTablePage page) {
		// The data source name fills both name slots of the TABLE_BROWSE dock name, and the browse
		// reply is built with null as its first argument.
		UxResultDockName dockName = new UxResultDockName(UxResultDockType.TABLE_BROWSE, dataSourceName, dataSourceName);
		return UxReply.actionSuccess(new UxTableBrowseReply(null, page), dockName);
	}

	/**
	 * Asks for page 1 holding at most MAX_ROW_COUNT rows, using the lock held by the caller's read
	 * callback; subclasses can override it to fetch the page another way.
	 */
	protected UxTablePage execPlayground(UxQueryContext context,
										 UxBuilderSchemaLock lock,
										 UxBuilderSchema schema,
										 OlapBuilderJdbcStatementDataTable table) {
		return UxTableBrowseQuery.browseTablePage(context, lock, schema, table, false, MAX_ROW_COUNT, 1);
	}
}
