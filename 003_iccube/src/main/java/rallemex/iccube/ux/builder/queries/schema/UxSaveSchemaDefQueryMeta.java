/*
 * Parses save-schema-definition requests and builds the action that sends them. The request must
 * carry a "model" parameter, which becomes the input of UxSaveSchemaDefQuery. The action declares
 * that single field with an empty value for the client to fill. Neither side uses a schema id,
 * because the query creates a new schema.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveSchemaDefQueryMeta extends UxBuilderQueryMeta {

  /**
   * Shared instance, used as the meta of the action built by createAction.
   */
  public static final UxSaveSchemaDefQueryMeta SaveSchemaDef = new UxSaveSchemaDefQueryMeta();

  protected UxSaveSchemaDefQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveSchemaDef);
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // The key must match the "model" field declared in createAction.
    UxModel model = params.getExistingModelParameter("model");

    return new UxSaveSchemaDefQuery(this, params.getRequestId(), model);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    UxBabylonService babylon = context.getUxBabylonService();
    // The continuation is null on purpose: the navigation target is set at execution time by the
    // reply of UxSaveSchemaDefQuery, since the new schema's id is unknown until then.
    UxUseCase continuation = null;
    return new UxActionBuilder(context, SaveSchemaDef)
        .withParams(
            new UxField(babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                new UxFieldValue()))
        .withContinuation(continuation)
        .build();
  }
}
