/*
 * Parses save-script requests into UxSaveSchemaScriptQuery and builds the client action that
 * triggers such a save. doParseQuery reads the "content" and "revNumber" parameters, and
 * createAction produces an action whose fields carry those same names plus "file", with file and
 * revision prefilled and content left empty for the editor to fill.
 */
package rallemex.iccube.ux.builder.queries.script;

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

public class UxSaveSchemaScriptQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance that createAction passes as the target meta of the built action.
     */
    public static final UxSaveSchemaScriptQueryMeta SaveSchemaScript = new UxSaveSchemaScriptQueryMeta();

    public UxSaveSchemaScriptQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveSchemaScript);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        String fileContent = params.getStringParameter("content");

        // A missing content parameter becomes an empty string, so the query always holds non-null
        // text.
        if (fileContent == null) {
            fileContent = "";
        }

        // Unlike content, revNumber gets no default here; it is read with
        // getExistingIntegerParameter.
        int revNumber = params.getExistingIntegerParameter("revNumber");
        return new UxSaveSchemaScriptQuery(this, params.getRequestId(), schemaId, fileContent, revNumber);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, int revNumber) {
        UxBabylonService babylon = context.getUxBabylonService();

        // File comes from schemaId.schemaFile and revNumber from the caller, while content starts
        // with an empty UxFieldValue; RESULT sets how the client continues after the action.
        return new UxActionBuilder(context, SaveSchemaScript, schemaId)
                .withParams(
                        new UxField(babylon, "file", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(schemaId.schemaFile)),
                        new UxField(babylon, "revNumber", new UxFieldMeta(UxFieldTypes.INTEGER, false, false, true), new UxFieldValue(revNumber)),
                        new UxField(babylon, "content", new UxFieldMeta(UxFieldTypes.TEXT, true, false, true), new UxFieldValue())
                )
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }
}
