/*
 * Defines the single meta object for the rename query. Only editors are authorized to use it. It
 * reads four parameters, "repositoryId", "path", "nameFrom" and "nameTo", into a
 * `UxDocsRenameQuery`. `createAction` builds a form action whose fields carry those same four
 * names, so the names in both methods must stay in sync.
 */
package rallemex.iccube.ux.admin.queries.docs;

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

public class UxDocsRenameQueryMeta extends UxAbstractDocsQueryMeta {

    //region Meta definition

    public static final UxDocsRenameQueryMeta DocsRename = new UxDocsRenameQueryMeta();

    //endregion
    //region Constructors

    protected UxDocsRenameQueryMeta() {
        super(UxConsoleConstants.QueryName.DocsRename);
    }

    //endregion
    //region Public methods

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Renaming is restricted to editors through the base class check.
        return isEditorAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // The repository is read from "repositoryId", not from the "repo" name used by the browse
        // query.
        var repositoryType = params.getEnumParameter(UxDocsRepositoryType.class, "repositoryId");
        var path = params.getPathParameter("path");
        var nameFrom = params.getStringParameter("nameFrom");
        var nameTo = params.getStringParameter("nameTo");

        return new UxDocsRenameQuery(this, params.getRequestId(), repositoryType, path, nameFrom, nameTo);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path, String nameFrom) {
        UxBabylonService babylon = context.getUxBabylonService();
        // The "nameTo" field starts out holding `nameFrom`, so the form opens on the current name.
        // If it is submitted unchanged, the rename query treats it as a no-op.
        return new UxActionBuilder(context, DocsRename)
                .withParams(
                        new UxField(babylon, "repositoryId", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(repositoryType.name())),
                        new UxField(babylon, "path", new UxFieldMeta(UxFieldTypes.PATH, true, true, false), new UxFieldValue(path)),
                        new UxField(babylon, "nameFrom", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(nameFrom)),
                        new UxField(babylon, "nameTo", new UxFieldMeta(UxFieldTypes.STRING, true, false, true), new UxFieldValue(nameFrom)))
                .build();
    }

    //endregion

}
