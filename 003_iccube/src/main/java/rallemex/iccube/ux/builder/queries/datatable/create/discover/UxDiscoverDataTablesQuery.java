/*
 * Lists the table names that a builder data source can discover, for the data table creation
 * wizard. Inside a read of the persistent schema it looks up the named data source. When that
 * source supports discovery, it opens a connection and asks for table names, filtered by the
 * system-table flag and the optional name filter. It replies with the names sorted
 * case-insensitively, and a failing discovery becomes a validation-error reply instead of a
 * success.
 */
package rallemex.iccube.ux.builder.queries.datatable.create.discover;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDiscoverDataTablesQuery extends UxSchemaBuilderQuery {
  private final String dataSourceName;
  /**
   * filterSystemTables and filterTables are passed unchanged to discoverAllTablesNames, and
   * filterTables may be null.
   */
  private final boolean filterSystemTables;
  @Nullable
  private final String filterTables;

  public UxDiscoverDataTablesQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String dataSourceName, boolean filterSystemTables, @Nullable String filterTables) {
    super(meta, requestId, schemaId);
    this.dataSourceName = dataSourceName;
    this.filterSystemTables = filterSystemTables;
    this.filterTables = filterTables;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    // -1 is passed to readSchema as given, and the reply built inside the callback is this
    // method's result.
    return service.readSchema(schemaId, -1, (lock, schema) -> {
      IOlapBuilderDataSource dataSource = schema.getDataSource(lock, dataSourceName);
      if (dataSource == null) {
        // An unknown data source name fails the whole read with BUILDER_DS_WIZARD_ERROR rather
        // than yielding an empty list.
        throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_DS_WIZARD_ERROR, new Serializable[]{"missing data source [" + dataSourceName + "]"}));
      }

      // Stays empty when the data source is not an OlapBuilderBaseDataSource or does not support
      // discovery, so such sources get a success reply with no names.
      List<String> tableNames = new ArrayList<>();
      if (dataSource instanceof OlapBuilderBaseDataSource ds && ds.isDiscoverTablesSupported()) {
        // Stays null until creation succeeds, so the finally block only closes a connection that
        // was actually created.
        IOlapBuilderConnection conn = null;
        try {
          OlapRuntimeContext rContext = queryContext.asRuntimeContext();
          conn = dataSource.createConnection(rContext, true);
          conn.open(rContext);
          tableNames = ds.discoverAllTablesNames(conn, filterSystemTables, filterTables);

        } catch (OlapBuilderErrorException ex) {
          queryContext.getUxBabylonService();
          OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] datasource discover tables error", ex);
          // Returning from inside the catch still runs the finally block, so the connection is
          // closed on this path too.
          return UxReply.validationErrors(UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(), (CdError) ex.getError()));

        } finally {
          if (conn != null) {
            conn.close();
          }
        }
      }

      // Orders names ignoring case, e.g. [orders, Customers, address] becomes [address, Customers,
      // orders].
      tableNames.sort(String::compareToIgnoreCase);
      // The truncated flag is always false in this reply.
      return UxReply.actionSuccess(new UxDiscoveredTableNames(tableNames, false));
    });
  }
}
