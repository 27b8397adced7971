/*
 * Registers the DeleteRole query. It parses the optional "uuid" request parameter into
 * UxDeleteRoleQuery and builds a confirm-before-delete action whose URL carries that UUID.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteRoleQueryMeta extends UxAbstractRoleQueryMeta {

    public static final UxDeleteRoleQueryMeta DeleteRole = new UxDeleteRoleQueryMeta();

    protected UxDeleteRoleQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteRole);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        return super.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        String uuid = params.getStringParameter("uuid");
        return new UxDeleteRoleQuery(this, params.getRequestId(), uuid);
    }

    /**
     * The argument becomes the "uuid" parameter that parseQuery reads back; createAction passes
     * the role's UUID here.
     */
    public UxUrl createQueryUrl(String name) {
        return createQueryUrl().addParam("uuid", name);
    }

    /**
     * Returns null unless roles are available and the context allows editing this UUID, the same
     * check UxDeleteRoleQuery makes again at execution. The OK/Cancel prompt is parameterised with
     * the display name, which may be null, and the action continues to the Roles use case.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, String uuid, @Nullable String name) {
        if (context.isRolesAvailable()) {
            if (context.canEditOwnsRole(uuid)) {
                UxUrl url = DeleteRole.createQueryUrl(uuid);
                return new UxActionBuilder(context, DeleteRole)
                        .withOkCancelWithParam(name)
                        .withUrl(url)
                        .withContinuation(context.getUseCase(UxAdminUseCaseName.Roles))
                        .build();
            }
        }
        return null;
    }
}
