/*
 * Registers the Role query, which parses the "uuid" parameter into UxRoleQuery. It also builds the
 * use case for the role editor page. That use case's URL and bookmark both carry the UUID, its
 * title sits under the Roles use case, and a delete action is added when a UUID is known.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRoleQueryMeta extends UxAbstractRoleQueryMeta {

    public static final UxRoleQueryMeta Role = new UxRoleQueryMeta();

    protected UxRoleQueryMeta() {
        super(UxConsoleConstants.QueryName.Role);
    }

    @Override
    public UxUrl helpUrl() {
        return UxUrlConstants.HELP_PERMISSIONS;
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // createUseCase appends to the list returned here.
        return UxArrays.asList();
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        String uuid = params.getStringParameter("uuid");
        return new UxRoleQuery(this, params.getRequestId(), uuid);
    }

    /**
     * parseQuery reads the UUID back from this same "uuid" parameter.
     */
    public UxUrl createQueryUrl(String uuid) {
        return createQueryUrl().addParam("uuid", uuid);
    }

    /**
     * For a null UUID, no delete action is added and the URL is built with a null "uuid".
     * Otherwise the result of UxDeleteRoleQueryMeta.createAction is added as is; that method
     * returns null when roles are unavailable or the role may not be edited.
     */
    public static UxUseCase createUseCase(UxQueryContext context, @Nullable String uuid, @Nullable String name) {
        List<UxAction> actions = Role.createActions(context);
        if (uuid != null) {
            actions.add(UxDeleteRoleQueryMeta.createAction(context, uuid, name));
        }
        return new UxUseCaseBuilder(context, Role)
                .withId(UxAdminUseCaseName.Role)
                .withUrl(Role.createQueryUrl(uuid))
                .withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxAdminUseCaseName.Roles), uuid, name, UxAdminUseCaseRepository.asBookmark(Role.createQueryUrl(uuid))))
                .withActions(actions)
                .build(true);
    }
}
