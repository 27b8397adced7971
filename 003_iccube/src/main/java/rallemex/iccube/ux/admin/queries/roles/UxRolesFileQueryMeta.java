/*
 * Query meta for the roles-file query. A single shared instance, RolesFile, turns each request
 * into a UxRolesFileQuery that carries the request id, and it offers the download action built by
 * UxDownloadRolesFileQueryMeta. createAction returns null when the context reports that roles are
 * not available. Otherwise it returns an action bound to a use case with the RolesFile admin
 * use-case id.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRolesFileQueryMeta extends UxAbstractRoleQueryMeta {

    /**
     * Shared instance, used as the meta both for the action and for the use case built below.
     */
    public static final UxRolesFileQueryMeta RolesFile = new UxRolesFileQueryMeta();

    protected UxRolesFileQueryMeta() {
        super(UxConsoleConstants.QueryName.RolesFile);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // The only action offered is the download action that UxDownloadRolesFileQueryMeta builds
        // for the same context.
        return UxArrays.asList(UxDownloadRolesFileQueryMeta.createAction(context));
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params)
            throws UxQueryParserException {
        return new UxRolesFileQuery(this, params.getRequestId());
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        // Callers must handle null, because no action is built when roles are unavailable in this
        // context.
        if (!context.isRolesAvailable()) {
            return null;
        }
        UxUseCase useCase = createUseCase(context);
        return new UxActionBuilder(context, RolesFile).withUseCase(useCase)
                .build();
    }

    static UxUseCase createUseCase(UxQueryContext context) {
        return new UxUseCaseBuilder(context, RolesFile)
                .withId(UxAdminUseCaseName.RolesFile)
                .build(true);
    }

}
