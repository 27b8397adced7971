/*
 * Tests the connection of a data source already stored in the schema, found by name inside a read
 * of the schema. A JDBC source first has its driver checked. A connection is then created, opened
 * for a check and closed in the finally block if it was created. The outcome is reported as an
 * action status with translated text: the second UxActionStatus argument is false on success and
 * true in both failure paths. This differs from the wizard-based variant, which reports failures
 * as validation messages.
 */
package rallemex.iccube.ux.builder.queries.datasource.conn;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSourceException;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.action.UxActionStatus;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxTestDataSourceConnectionQuery extends UxSchemaBuilderQuery {

  /**
   * Stored name of the data source to test; the meta sets it from a required request parameter.
   */
  private final String dataSourceName;

  public UxTestDataSourceConnectionQuery(final UxQueryMeta queryMeta,
                                         final OlapRequestId requestId,
                                         final UxSchemaId schemaId,
                                         final String dataSourceName) {
    super(queryMeta, requestId, schemaId);

    this.dataSourceName = dataSourceName;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) {
    final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

    return service.readSchema(schemaId,
                              -1,
                              (lock,
                               schema) -> {
                                // The data source is looked up under the read lock, and the whole
                                // test runs inside the same callback.
                                final IOlapBuilderDataSource dataSource = schema.getExistingDataSource(lock, dataSourceName);
                                return testConnection(queryContext, dataSource);
                              });
  }

  /**
   * Order: driver check, then create and open, then close in finally. Each outcome maps to one
   * translated status.
   */
  private UxReply testConnection(final UxQueryContext queryContext, IOlapBuilderDataSource dataSource) {
    final UxBabylonService babylon = queryContext.getUxBabylonService();

    final UxReply reply = assertJdbcDriver(queryContext, dataSource);
    if (reply != null) {
      return reply;
    }

    // Starts as null, so the finally block closes only a connection that was created; if
    // createConnection throws, there is nothing to close.
    IOlapBuilderConnection conn = null;
    try {
      final OlapRuntimeContext rContext = queryContext.asRuntimeContext();
      conn = dataSource.createConnection(rContext, true);
      conn.openForCheckConnection(rContext);

      // Success text comes from the "dataSourceTestConnectionOK" key, with false as the status
      // flag.
      final String info = babylon.translate("dataSourceTestConnectionOK");
      return UxReply.actionStatus(new UxActionStatus(info, false));
    } catch (OlapBuilderErrorException ex) {
      // Only OlapBuilderErrorException is turned into a status; any other exception still runs the
      // finally close and then propagates.
      OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] datasource connection test error", ex);

      // The "dataSourceTestConnectionKO" key gets the exception's message as an argument, and the
      // flag is set to true.
      final String info = babylon.translate("dataSourceTestConnectionKO", ex.getMessage());
      return UxReply.actionStatus(new UxActionStatus(info, true));
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
  }

  /**
   * Returns null when the source is not JDBC or when its driver check passes; a non-null result is
   * the failure status that testConnection returns as is.
   */
  @Nullable
  private UxReply assertJdbcDriver(final UxQueryContext queryContext, IOlapBuilderDataSource dataSource) {
    try {
      if (dataSource instanceof OlapBuilderJdbcDataSource jDataSource) {
        jDataSource.assertJdbcDriver();
      }
      return null;
    } catch (OlapBuilderJdbcDataSourceException ex) {
      OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] missing datasource [" + dataSource.getName() + "] JDBC driver", ex);

      // The exception message itself is passed to translate, and the flag is set to true, as for a
      // failed connection.
      final String info = queryContext.getUxBabylonService().translate(ex.getMessage());
      return UxReply.actionStatus(new UxActionStatus(info, true));
    }
  }

}
