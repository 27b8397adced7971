/*
 * Declares the save-tenants-file query and builds its console action. createAction, available only
 * when the authentication service is editable, shows a file field prefilled with the tenants file
 * name and an empty TEXT content field, and uses a RESULT continuation. When the action is
 * submitted, parseQuery reads only the content parameter and wraps it, with the request id, in a
 * UxSaveTenantsFileQuery.
 */
package rallemex.iccube.ux.admin.queries.tenants;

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

public class UxSaveTenantsFileQueryMeta extends UxAbstractTenantQueryMeta {

    public static final UxSaveTenantsFileQueryMeta SaveTenantsFile = new UxSaveTenantsFileQueryMeta();

    protected UxSaveTenantsFileQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveTenantsFile);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Only content is read here; the file field declared in createAction is not passed on to
        // the query.
        String fileContent = params.getStringParameter("content");
        return new UxSaveTenantsFileQuery(this, params.getRequestId(), fileContent);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        if (!context.isAuthServiceEditable()) {
            // Returns null rather than an action, so callers must check the result before using
            // it.
            return null;
        }
        UxBabylonService babylon = context.getUxBabylonService();
        // The file field is prefilled with icCubeTenants.icc-tenants, the same name
        // UxTenantsFileQuery opens in the tenants directory.
        return new UxActionBuilder(context, SaveTenantsFile)
                .withParams(new UxField(babylon, "file", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue("icCubeTenants.icc-tenants")),
                        new UxField(babylon, "content", new UxFieldMeta(UxFieldTypes.TEXT, true, false, true), new UxFieldValue()))
                .withContinuation(UxActionContinuationKind.RESULT)
                .build();
    }
}
