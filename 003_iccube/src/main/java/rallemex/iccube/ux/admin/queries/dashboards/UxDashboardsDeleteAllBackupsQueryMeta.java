/*
 * Defines the singleton meta for the delete-all-backups command. It limits access to
 * administrators on top of the runtime-meta check and turns any request into a parameterless
 * delete-all query. It also builds the console action, which asks the user to confirm before the
 * request is sent.
 */
package rallemex.iccube.ux.admin.queries.dashboards;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxDashboardsDeleteAllBackupsQueryMeta extends UxRuntimeQueryMeta {
    public static final UxDashboardsDeleteAllBackupsQueryMeta DashboardsDeleteAllBackups = new UxDashboardsDeleteAllBackupsQueryMeta();

    private UxDashboardsDeleteAllBackupsQueryMeta() {
        super(UxConsoleConstants.QueryName.DashboardsDeleteAllBackups);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // The administrator requirement is added after the inherited runtime check; both must be
        // true.
        return super.isAuthorized(context) && context.isAdministrator();
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        // No request parameters are read; only the request id is forwarded.
        return new UxDashboardsDeleteAllBackupsQuery(this, params.getRequestId());
    }

    @SuppressWarnings("unused")
    public static UxAction createAction(UxQueryContext context) {
        // The confirmation text is translated under the key "DashboardsDeleteAllBackups.okCancel".
        // No URL or params are set here, so the action is built from the meta alone.
        UxBabylonService babylon = context.getUxBabylonService();
        String okCancelMessage = babylon.translateActionCaption("DashboardsDeleteAllBackups.okCancel");
        return new UxActionBuilder(context, DashboardsDeleteAllBackups)
                .withOkCancel(okCancelMessage)
                .build();
    }
}
