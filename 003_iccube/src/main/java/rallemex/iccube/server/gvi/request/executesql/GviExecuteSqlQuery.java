/*
 * Runs a SQL statement against a JDBC data source of a loaded schema and returns the rows as a
 * serialized tidy table. doExecute records the request details and resolves the schema and data
 * source under the caller's permissions. When the SQL text is not blank it runs the statement
 * through executeSqlQuery. An unusable data source, a runtime failure while running the SQL and a
 * serialization failure are each returned as a GVI error response instead of being thrown.
 */
package rallemex.iccube.server.gvi.request.executesql;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.executor.common.OlapBuilderTableProcessingHelper;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.reportquery.OlapReportQueryContext;
import rallemex.iccube.common.executor.OlapThreadPoolExecutorTaskSchedulingPolicy;
import rallemex.iccube.olap.component.OlapMissingSchemaException;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviQueryKind;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.GviSchemaOlapEngineQuery;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.gvi.request.common.errors.GviException;
import rallemex.iccube.server.gvi.tidy.serialize.GviTidySerializerUtils;
import rallemex.iccube.tidytable.sql.SqlTidyTable;
import rallemex.iccube.tidytable.sql.SqlTidyTableHelper;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

public class GviExecuteSqlQuery extends GviSchemaOlapEngineQuery {

	private final String				 jdbcDataSourceName;
	private final String				 sql;
	@Nullable
	private final Integer				 tidyMaxRowCount;

	public GviExecuteSqlQuery( String uuid,
							   String schema,
							   String jdbcDataSourceName,
							   String sql,
							   @Nullable Integer tidyMaxRowCount ) {
		super( uuid, schema );
		this.jdbcDataSourceName = jdbcDataSourceName;
		this.sql = sql;
		// -1 is stored as no value
		this.tidyMaxRowCount =
			tidyMaxRowCount != null ? ( tidyMaxRowCount == -1 ? null : tidyMaxRowCount ) : null;
	}

	@Override
	public GviQueryKind getKind() {
		return GviQueryKind.SQL;
	}

	@Override
	public String getUserFriendlyTypeName() {
		return "GVI Execute SQL";
	}

	@Override
	protected GviResponse doExecute( GviQueryContext queryContext ) throws OlapMissingSchemaException, GviException {
		OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
		// Details are recorded before any lookup, so they are on the context even when a later
		// step fails.
		engineRequestContext.onDetailAdded( "JDBC Data Source", jdbcDataSourceName );
		engineRequestContext.onSqlDetailAdded( "SQL", getSchema(), jdbcDataSourceName, sql );

		OlapSchema schema = getExistingLoadedSchema( engineRequestContext, IcCubeSchemaAccessLockMode.READ );
		IOlapSchemasPermission schemasPermissions = engineRequestContext.getSchemasPermissions();
		IOlapSchemaPermission permissions = schemasPermissions.getSchemaPermissions( engineRequestContext, schema, true );
		OlapBuilderBaseDataSource<?> ds = schema.getReportingDataSource( permissions, jdbcDataSourceName );
		// instanceof is also false for null, so a null result and a non-JDBC source both give
		// DATA_SOURCE_NOT_FOUND, with the name as its argument.
		if ( !( ds instanceof OlapBuilderJdbcDataSource ) ) {
			return asError( new GviError( GviErrorCode.DATA_SOURCE_NOT_FOUND, jdbcDataSourceName ) );
		}

		SqlTidyTable tidyTable;
		// Null or blank SQL skips the database and serializes the empty table from
		// SqlTidyTable.create().
		if ( !CdStringUtils.isNullOrBlank( sql ) ) {
			OlapBuilderJdbcDataSource jdbcDataSource = ( (OlapBuilderJdbcDataSource) ds );
			// A fresh error manager and connection pool are made for each request. The pool is
			// closed in finally whether the statement succeeds or fails.
			OlapBuilderErrorManager errorManager = new OlapBuilderErrorManager( true );
			OlapBuilderConnectionPool connectionPool = new OlapBuilderConnectionPool();
			try {
				IOlapBuilderDataTableDef<?> table = jdbcDataSource.createTableForExecuteSql(
					engineRequestContext,
					connectionPool,
					errorManager,
					sql
				);

				tidyTable = executeSqlQuery( engineRequestContext, connectionPool, schema, table );
			} catch ( RuntimeException ex ) {
				OlapLoggers.REQUEST.error( "JDBC Data Source [" + jdbcDataSourceName + "] SQL error", ex );
				return asError( new GviError( GviErrorCode.DATA_SOURCE_STATEMENT_ERROR, ex.getMessage() ) );
			} finally {
				connectionPool.close();
			}
		} else {
			tidyTable = SqlTidyTable.create();
		}
		try {
			return GviTidySerializerUtils.asSqlResponse( engineRequestContext, this, tidyTable );
		} catch ( IOException ex ) {
			// The log line carries the request id, and the caller receives
			// RESPONSE_SERIALIZATION_ERROR with the exception message.
			OlapLoggers.REQUEST.error(
				"SQL " + engineRequestContext.getRequestId().getId() + " could not serialize the response",
				ex
			);
			return asError( new GviError( GviErrorCode.RESPONSE_SERIALIZATION_ERROR, ex.getMessage() ) );
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private SqlTidyTable executeSqlQuery( OlapEngineRequestContext requestContext,
										  OlapBuilderConnectionPool connectionPool,
										  OlapSchema schema,
										  IOlapBuilderDataTableDef table ) {
		// The report query context is built from the request and the schema definition, with null
		// as its second argument.
		OlapReportQueryContext context = new OlapReportQueryContext( requestContext, null, schema.getSchemaDefinition() );
		boolean forTableBrowsing = true;
		try {
			OlapThreadPoolExecutorTaskSchedulingPolicy policy = OlapThreadPoolExecutorTaskSchedulingPolicy.POST_ORDER;
			// Executors are set up for table browsing and released in finally, so setup and
			// release stay paired even when processing throws.
			requestContext.setupBuilderLoadExecutors( forTableBrowsing );
			// The helper is created from the table and the optional row limit before processing.
			// Its tidy table is read only after processTables returns.
			SqlTidyTableHelper tidyTableBuilder = new SqlTidyTableHelper( table, tidyMaxRowCount );
			// The POST_ORDER policy is applied to a one-element list, so only this table is
			// processed.
			OlapBuilderTableProcessingHelper.processTables( context, connectionPool, policy, Collections.singletonList( table ) );
			SqlTidyTable tidyTable = tidyTableBuilder.toTidyTable();
			return tidyTable;
		} finally {
			requestContext.releaseBuilderLoadExecutors( forTableBrowsing );
		}
	}

}
