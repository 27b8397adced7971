/*
 * Serves the request-monitoring list. Its single instance requires the monitoring-requests
 * permission on top of the base authorization, and offers refresh, cancel-all and clear-all
 * actions. parseQuery passes the table options on to UxRequestsQuery. The static helpers build
 * actions that open the same list pre-filtered through a "filter" URL parameter, naming filters
 * defined in UxRequestsQuery.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRequestsQueryMeta extends UxRuntimeQueryMeta {

    /**
     * The only instance, since the constructor is private. UxRequestQueryMeta delegates its
     * authorization to it.
     */
    public static final UxRequestsQueryMeta Requests = new UxRequestsQueryMeta();

    private UxRequestsQueryMeta() {
        super(UxConsoleConstants.QueryName.Requests);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        OlapRoleApplicationPermissions perms = context.getApplicationPermissions();

        // Both conditions must hold: the base runtime check and the monitoring-requests
        // application permission.
        return super.isAuthorized(context)
                && perms.isMonitoringRequestsEnabled();
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        return UxArrays.asList(new UxAction[]{
                UxRefreshQueryMeta.createAction(context),
                UxCancelAllRequestsQueryMeta.createAction(context),
                UxClearAllRequestsQueryMeta.createAction(context)
        });
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        UxTableOptions tableOptions = params.getTableOptions();

        return new UxRequestsQuery(this, params.getRequestId(), tableOptions);
    }

    @Nullable
    public static UxAction createActiveQueries(UxQueryContext context) {
        // Names the "state" filter of UxRequestsQuery together with the ACTIVE value of
        // UxRequestState.
        return createActionWithFilter(context,
                "state|ENUM|ACTIVE",
                "activeRequests"
        );
    }

    @Nullable
    public static UxAction createMdxQueries(UxQueryContext context) {
        // Names the "kind" filter of UxRequestsQuery with the MDX value.
        return createActionWithFilter(context,
                "kind|ENUM|MDX",
                "mdxRequests"
        );
    }

    @Nullable
    private static UxAction createActionWithFilter(UxQueryContext context, String filter, String filterTag) {
        UxUseCase useCase = new UxUseCaseBuilder(context, Requests)
                .withId(UxAdminUseCaseName.Requests)
                .withUrl(
                        Requests.createQueryUrl()
                                .addParam("filter", filter)
                )
                .build(true);

        // When the builder returns no use case, no action is built either, so callers of both
        // public helpers must handle null.
        if (useCase == null) {
            return null;
        }

        UxBabylonService babylon = context.getUxBabylonService();
        String caption = babylon.translate(filterTag);

        return new UxActionBuilder(context, Requests)
                .withUseCase(useCase)
                .withCaption(caption)
                .build();
    }
}
