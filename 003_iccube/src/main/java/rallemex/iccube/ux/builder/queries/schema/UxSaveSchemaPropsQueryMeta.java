/*
 * Parses save-schema-properties requests for a given schema and builds the matching client action.
 * The base meta resolves the schema id and hands it to doParseQuery, which adds the required
 * "model" parameter. createAction binds the action to the same schema id and declares the model
 * field empty for the client to fill in.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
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

public class UxSaveSchemaPropsQueryMeta extends UxSchemaBuilderQueryMeta {

  /**
   * Shared instance, used as the meta of the action built by createAction.
   */
  public static final UxSaveSchemaPropsQueryMeta SaveSchemaProps = new UxSaveSchemaPropsQueryMeta();

  protected UxSaveSchemaPropsQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveSchemaProps);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // The model supplies the revision number that UxSaveSchemaPropsQuery passes to writeSchema, as
    // well as the edited properties.
    UxModel model = params.getExistingModelParameter("model");

    return new UxSaveSchemaPropsQuery(this, params.getRequestId(), schemaId, model);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
    UxBabylonService babylon = context.getUxBabylonService();
    // No continuation is set, and the query replies with a plain action success.
    UxUseCase continuation = null;
    return new UxActionBuilder(context, SaveSchemaProps, schemaId)
        .withParams(
            new UxField(babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                new UxFieldValue()))
        .withContinuation(continuation)
        .build();
  }
}
