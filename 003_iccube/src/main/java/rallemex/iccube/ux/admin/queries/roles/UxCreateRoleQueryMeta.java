/*
 * Registers the CreateRole query. The single shared CreateRole instance parses requests into
 * UxCreateRoleQuery, declares itself a create query with the permissions help page, and builds the
 * console action that opens the new-role editor.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCreateRoleQueryMeta extends UxAbstractRoleQueryMeta {

    /**
     * Shared instance used both as the meta of each parsed query and by createAction below.
     */
    public static final UxCreateRoleQueryMeta CreateRole = new UxCreateRoleQueryMeta();

    protected UxCreateRoleQueryMeta() {
        super(UxConsoleConstants.QueryName.CreateRole);
    }

    @Override
    public boolean isCreate() {
        return true;
    }

    @Override
    public UxUrl helpUrl() {
        return UxUrlConstants.HELP_PERMISSIONS;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // No request parameters are read; only the request id is carried into the query.
        return new UxCreateRoleQuery(this, params.getRequestId());
    }

    /**
     * Returns null when roles are unavailable, so callers must skip the action in that case;
     * otherwise the action is placed at position 8 and linked to the CreateRole use case.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        if (!context.isRolesAvailable()) {
            return null;
        }
        UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.CreateRole);
        return new UxActionBuilder(context, CreateRole)
                .withPlacement(8)
                .withUseCase(useCase)
                .build();
    }
}
