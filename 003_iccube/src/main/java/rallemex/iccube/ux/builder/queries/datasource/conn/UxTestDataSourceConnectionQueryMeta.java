/*
 * Describes the TestDataSourceConnection query. doParseQuery reads the required dataSourceName and
 * builds an UxTestDataSourceConnectionQuery for it. createAction builds the client action that
 * sends this query with that name pre-filled and asks for a RESULT continuation, so the client
 * receives the test status.
 */
package rallemex.iccube.ux.builder.queries.datasource.conn;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxTestDataSourceConnectionQueryMeta extends UxSchemaBuilderQueryMeta {

  /**
   * Shared instance used both to parse this query name and as the query meta of the actions built
   * below.
   */
  public final static UxTestDataSourceConnectionQueryMeta TestDataSourceConnection = new UxTestDataSourceConnectionQueryMeta();

  protected UxTestDataSourceConnectionQueryMeta() {
    super(UxConsoleConstants.QueryName.TestDataSourceConnection);
  }

  @Override
  protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
    // Must match the "dataSourceName" field that createAction sends.
    final String dataSourceName = params.getExistingStringParameter("dataSourceName");

    return new UxTestDataSourceConnectionQuery(this, params.getRequestId(), schemaId, dataSourceName);
  }

  /**
   * May return null, as the annotation on the built action states.
   */
  @Nullable
  public static UxAction createAction(final UxQueryContext context,
                                      final UxSchemaId schemaId,
                                      final String dataSourceName) {
    final UxBabylonService babylon = context.getUxBabylonService();

    // Unlike the wizard-based action, this one sends a single field, already filled with the name
    // of the stored data source.
    return new UxActionBuilder(context, TestDataSourceConnection, schemaId)
            .withParams(new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(dataSourceName)))
            .withContinuation(UxActionContinuationKind.RESULT)
            .build();
  }

}
