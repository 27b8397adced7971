/*
 * Parses and offers the duplicate-schema query. doParseQuery reads three request parameters.
 * dupSchemaName is fetched through the "existing" accessor, while description and group are passed
 * on as nullable values. createAction builds a three-field form with the name prefilled from the
 * source schema. It attaches the SchemaDefs use case as the action's continuation.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDuplicateSchemaDefQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance used by createAction and passed as the meta of parsed queries; the
     * constructor is protected.
     */
    public static final UxDuplicateSchemaDefQueryMeta DuplicateSchemaDef = new UxDuplicateSchemaDefQueryMeta();

    protected UxDuplicateSchemaDefQueryMeta() {
        super(UxConsoleConstants.QueryName.DuplicateSchemaDef);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // The name goes through getExistingStringParameter, unlike the two optional parameters
        // read below.
        String schemaName = params.getExistingStringParameter("dupSchemaName");
        // Description and group feed the constructor's @Nullable parameters.
        String schemaDescription = params.getStringParameter("dupSchemaDescription");
        String schemaGroup = params.getStringParameter("dupSchemaGroup");

        return new UxDuplicateSchemaDefQuery(this, params.getRequestId(), schemaId, schemaName,
                schemaDescription, schemaGroup);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
        UxBabylonService babylon = context.getUxBabylonService();
        // The SchemaDefs use case is attached to the action as its continuation.
        UxUseCase continuation = context.getUseCase(UxBuilderUseCaseName.SchemaDefs);

        // The three field names match the parameter names read in doParseQuery, so the form values
        // reach the parser.
        return new UxActionBuilder(context, DuplicateSchemaDef, schemaId)
                .withParams(
                        new UxField(babylon, "dupSchemaName", new UxFieldMeta(UxFieldTypes.STRING, true, false, true), new UxFieldValue(schemaId.schemaName)),
                        new UxField(babylon, "dupSchemaDescription", new UxFieldMeta(UxFieldTypes.STRING, true, false, false), new UxFieldValue()),
                        new UxField(babylon, "dupSchemaGroup", new UxFieldMeta(UxFieldTypes.STRING, true, false, false), new UxFieldValue())
                ).withContinuation(continuation)
                .build();
    }
}
