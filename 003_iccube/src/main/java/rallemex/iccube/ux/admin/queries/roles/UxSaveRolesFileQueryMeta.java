/*
 * Describes the roles-file save query and builds its UI action. Authorization adds an edit-roles
 * check, with a null role id, on top of the base rule. parseQuery reads only the "content"
 * parameter. createAction shows a file-name field and a text field for the content, and uses a
 * RESULT continuation.
 */
package rallemex.iccube.ux.admin.queries.roles;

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

public class UxSaveRolesFileQueryMeta extends UxAbstractRoleQueryMeta {
    public static final UxSaveRolesFileQueryMeta SaveRolesFile = new UxSaveRolesFileQueryMeta();

    protected UxSaveRolesFileQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveRolesFile);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Both the base authorization and the edit-roles check with a null role id must pass.
        return super.isAuthorized(context) && context.canEditOwnsRole(null);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // The path is always null here; only the "content" parameter is read from the request.
        String filePath = null;
        String fileContent = params.getStringParameter("content");
        return new UxSaveRolesFileQuery(this, params.getRequestId(), filePath, fileContent);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        // Returns null, meaning no action, when roles are unavailable or the edit-roles check
        // fails, the same check isAuthorized adds.
        if (!context.isRolesAvailable() || !context.canEditOwnsRole(null)) {
            return null;
        }
        UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, SaveRolesFile)
                .withParams(
                        new UxField(babylon, "file", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue("icCubeRoles.icc-roles")),
                        new UxField(babylon, "content", new UxFieldMeta(UxFieldTypes.TEXT, true, false, true), new UxFieldValue())
                )
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }
}
