/*
 * Tests a connection to a data source described by create-wizard input instead of one already
 * stored in the schema. Inside a read of the schema, the wizard is rebuilt from the JSON props,
 * step definitions and step models and turned into a typed wizard, and that typed wizard yields
 * the data source. A JDBC source first has its driver checked. A connection is then created and
 * opened for a check, and it is closed on every exit once created. Both a missing driver and a
 * failed open come back as a success reply carrying a validation message with code
 * BUILDER_DS_TEST_CONNECTION_ERROR, not as a thrown exception.
 */
package rallemex.iccube.ux.builder.queries.datasource.conn;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSourceException;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderCreateDataSourceWizard;
import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderCreateTypedDataSourceWizard;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationMessage;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxTestDataSourceConnectionExQuery extends UxSchemaBuilderQuery {

  /**
   * Optional wizard properties; the meta reads them with getParameter, so null is possible.
   */
  @Nullable
  private final Object props;
  /**
   * Step definitions and models as sent by the client; they are passed to the wizard setup without
   * being examined here.
   */
  private final Object stepDefs;
  private final Object stepModels;

  public UxTestDataSourceConnectionExQuery(final UxQueryMeta queryMeta,
                                           final OlapRequestId requestId,
                                           final UxSchemaId schemaId,
                                           @Nullable final Object props,
                                           final Object stepDefs,
                                           final Object stepModels) {
    super(queryMeta, requestId, schemaId);

    this.props = props;
    this.stepDefs = stepDefs;
    this.stepModels = stepModels;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) {
    final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

    // The data source to test comes from the wizard input, not from the schema read here.
    return service.readSchema(schemaId,
                              -1,
                              (lock,
                               schema) -> {

                                final UxBuilderCreateDataSourceWizard wizard = UxWizardDef.setupCreateDataSourceWizardFromJson(queryContext,
                                                                                                                               props,
                                                                                                                               -1,
                                                                                                                               stepDefs,
                                                                                                                               stepModels);

                                // The typed wizard, not the generic one, is what can produce the
                                // data source from the UI input.
                                final UxBuilderCreateTypedDataSourceWizard typedWizard = setupCreateDataSourceTypedWizardFromUI(queryContext, wizard);

                                final IOlapBuilderDataSource dataSource = typedWizard.getDataSourceFromUI();

                                // The driver check runs before any connection attempt; a non-null
                                // result is already the error reply and ends the test.
                                final UxReply reply = assertJdbcDriver(queryContext, dataSource);
                                if (reply != null) {
                                  return reply;
                                }

                                // Starts as null, so the finally block closes only a connection
                                // that was actually created; if createConnection throws, there is
                                // nothing to close.
                                IOlapBuilderConnection conn = null;
                                try {
                                  final OlapRuntimeContext rContext = queryContext.asRuntimeContext();
                                  conn = dataSource.createConnection(rContext, true);
                                  // Only OlapBuilderErrorException is caught below; any other
                                  // exception still runs the finally close and then propagates out
                                  // of the read.
                                  conn.openForCheckConnection(rContext);

                                  return UxReply.actionSuccess();
                                } catch (OlapBuilderErrorException ex) {
                                  OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] datasource connection test error", ex);

                                  final UxErrorCode errorCode = UxErrorCode.BUILDER_DS_TEST_CONNECTION_ERROR;

                                  final String code = errorCode.getValue();
                                  // The message text comes from the error code, with the
                                  // exception's message passed in as an argument.
                                  final String message = errorCode.asMessage(queryContext.getOlapBabylonService(), ex.getMessage());

                                  // A failed test still answers with actionSuccess; the failure
                                  // travels in the validation result.
                                  return UxReply.actionSuccess(new UxValidationResult(new UxValidationMessage(code, message)));
                                } finally {
                                  if (conn != null) {
                                    conn.close();
                                  }
                                }
                              });
  }

  /**
   * Returns null when the source is not JDBC or when its driver check passes; otherwise it returns
   * the validation reply.
   */
  @Nullable
  private UxReply assertJdbcDriver(final UxQueryContext queryContext, IOlapBuilderDataSource dataSource) {
    try {
      if (dataSource instanceof OlapBuilderJdbcDataSource jDataSource) {
        jDataSource.assertJdbcDriver();
      }
      return null;
    } catch (OlapBuilderJdbcDataSourceException ex) {
      // The log names the data source so that a missing driver can be traced to its source.
      OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] missing datasource [" + dataSource.getName() + "] JDBC driver", ex);

      final UxBabylonService babylon = queryContext.getUxBabylonService();

      final String code = UxErrorCode.BUILDER_DS_TEST_CONNECTION_ERROR.getValue();
      // Unlike the connection error, the exception message itself is passed to translate instead
      // of being formatted through the error code.
      final String message = babylon.translate(ex.getMessage());

      return UxReply.actionSuccess(new UxValidationResult(new UxValidationMessage(code, message)));
    }
  }

}
