/*
 * Defines the single meta object for the save-file-content query. Only editors are authorized to
 * use it. `parseQuery` reads "repositoryId", "path" and "content" into a
 * `UxDocsSaveFileContentQuery`. `createAction` builds a form action that carries those same
 * parameter names plus a "file" field showing the path, and it uses the RESULT continuation. The
 * parameter names in the two methods must stay in sync.
 */
package rallemex.iccube.ux.admin.queries.docs;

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

public class UxDocsSaveFileContentQueryMeta extends UxAbstractDocsQueryMeta {

    //region Meta definition

    public static final UxDocsSaveFileContentQueryMeta DocsSaveFileContent = new UxDocsSaveFileContentQueryMeta();

    //endregion
    //region Constructors

    protected UxDocsSaveFileContentQueryMeta() {
        super(UxConsoleConstants.QueryName.DocsSaveFileContent);
    }

    //endregion
    //region Public methods

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Saving content is restricted to editors through the base class check.
        return isEditorAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Uses "repositoryId", the same name as the rename query, which `createAction` also
        // writes.
        var repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repositoryId");
        var path = params.getPathParameter("path");
        var content = params.getStringParameter("content");

        return new UxDocsSaveFileContentQuery(this, params.getRequestId(), repositoryType, path, content);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxDocsRepositoryType repositoryType, UxDocsEntryPath path) {
        // Without a path there is nothing to save, so no action is offered.
        if (path == null) {
            return null;
        }

        UxBabylonService babylon = context.getUxBabylonService();
        // The "file" field shows the path in simple form, and the "content" field starts with an
        // empty value. The "repositoryId" and "path" fields carry the values that `parseQuery`
        // reads back.
        return new UxActionBuilder(context, DocsSaveFileContent)
                .withParams(
                        new UxField(babylon, "file", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(path.toOlapPath().toSimplePath())),
                        new UxField(babylon, "content", new UxFieldMeta(UxFieldTypes.TEXT, true, false, true), new UxFieldValue()),
                        new UxField(babylon, "repositoryId", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(repositoryType.name())),
                        new UxField(babylon, "path", new UxFieldMeta(UxFieldTypes.PATH, false, true, true), new UxFieldValue(path))
                )
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }

    //endregion

}
