/*
 * createAction builds a form action with a prefilled "file" field, an empty "content" text field
 * and RESULT continuation. parseQuery reads those same two parameter names back into a
 * UxSaveSchemaFileQuery.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.UxActionContinuationKind;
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

public class UxSaveSchemaFileQueryMeta extends UxAbstractSchemaQueryMeta {
    public static final UxSaveSchemaFileQueryMeta SaveSchemaFile = new UxSaveSchemaFileQueryMeta();

    public UxSaveSchemaFileQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveSchemaFile);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // file is read with getExistingStringParameter and content with getStringParameter, so
        // content may arrive as null.
        String filePath = params.getExistingStringParameter("file");
        String fileContent = params.getStringParameter("content");

        return new UxSaveSchemaFileQuery(this, params.getRequestId(), filePath, fileContent);
    }

    public static @Nullable UxAction createAction(UxQueryContext context, String filePath) {
        UxBabylonService babylon = context.getUxBabylonService();

        return new UxActionBuilder(context, SaveSchemaFile)
            .withParams(
                new UxField(babylon, "file", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(filePath)),
                new UxField(babylon, "content", new UxFieldMeta(UxFieldTypes.TEXT, true, false, true), new UxFieldValue()))
            .withContinuation(UxActionContinuationKind.RESULT)
            .build();
    }
}
