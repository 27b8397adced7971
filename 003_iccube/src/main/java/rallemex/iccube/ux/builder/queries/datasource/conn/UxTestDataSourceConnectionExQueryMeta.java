/*
 * Describes the TestDataSourceConnectionEx query. doParseQuery builds an
 * UxTestDataSourceConnectionExQuery from props, which is optional, and from stepDefs and
 * stepModels, which are read with getExistingParameter. createAction declares those three fields
 * empty and asks for a RESULT continuation. The client therefore fills in the wizard state and
 * sees the outcome of the test.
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

public class UxTestDataSourceConnectionExQueryMeta extends UxSchemaBuilderQueryMeta {

  /**
   * Shared instance used both as the parser for this query name and as the query meta of the
   * actions built below.
   */
  public final static UxTestDataSourceConnectionExQueryMeta TestDataSourceConnectionEx = new UxTestDataSourceConnectionExQueryMeta();

  protected UxTestDataSourceConnectionExQueryMeta() {
    super(UxConsoleConstants.QueryName.TestDataSourceConnectionEx);
  }

  @Override
  protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
    // Read with getParameter, unlike the two step fields, which is why the query marks props as
    // @Nullable.
    final Object props = params.getParameter("props");
    final Object stepDefs = params.getExistingParameter("stepDefs");
    final Object stepModels = params.getExistingParameter("stepModels");

    // Values are passed through as plain objects; turning them into a wizard happens only when the
    // query runs.
    return new UxTestDataSourceConnectionExQuery(this, params.getRequestId(), schemaId, props, stepDefs, stepModels);
  }

  /**
   * May return null, as the annotation on the built action states.
   */
  @Nullable
  public static UxAction createAction(final UxQueryContext context,
                                      final UxSchemaId schemaId) {
    final UxBabylonService babylon = context.getUxBabylonService();

    // Field names must match the names doParseQuery reads; all three values are left empty for the
    // client to supply.
    return new UxActionBuilder(context, TestDataSourceConnectionEx, schemaId)
            .withParams(new UxField(babylon, "props", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                        new UxField(babylon, "stepDefs", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
                        new UxField(babylon, "stepModels", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()))
            .withContinuation(UxActionContinuationKind.RESULT)
            .build();
  }

}
