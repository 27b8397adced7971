/*
 * Describes the save-schema-definition-file query: it parses an incoming request into a
 * UxSaveSchemaDefFileQuery and builds the client action that sends one. The action carries two
 * fields: the schema file name, filled in from the schema id, and an empty text field for the
 * content. The parser reads that content back under the same "content" key, so the field name and
 * the parameter name must stay the same.
 */
package rallemex.iccube.ux.builder.queries.schema;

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

public class UxSaveSchemaDefFileQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * Shared instance, used as the meta of every action built by createAction.
   */
  public static final UxSaveSchemaDefFileQueryMeta SaveSchemaDefFile = new UxSaveSchemaDefFileQueryMeta();

  public UxSaveSchemaDefFileQueryMeta() {
    super(UxConsoleConstants.QueryName.SaveSchemaDefFile);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // The key must match the "content" field declared in createAction; the text is validated only
    // later, when the query executes.
    String fileContent = params.getExistingStringParameter("content");

    return new UxSaveSchemaDefFileQuery(this, params.getRequestId(), schemaId, fileContent);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
    UxBabylonService babylon = context.getUxBabylonService();
    // The file field is filled with schemaId.schemaFile, while the content field starts empty for
    // the client to fill; the continuation kind is RESULT, unlike the sibling save metas, which
    // pass a null continuation.
    return new UxActionBuilder(context, SaveSchemaDefFile, schemaId)
        .withParams(
            new UxField(babylon, "file", new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                new UxFieldValue(schemaId.schemaFile)),
            new UxField(babylon, "content", new UxFieldMeta(UxFieldTypes.TEXT, true, false, true),
                new UxFieldValue()))
        .withContinuation(UxActionContinuationKind.RESULT)
        .build();
  }
}
