/*
 * Defines the singleton meta for installing the kit's dashboards, limited to administrators. Both
 * action factories first ask the reporting helper for version info and return null when there is
 * none. createAction always offers the install, and its id shows whether the kit is newer or older
 * than what is installed. createActionIfNewer offers the install only when the kit is newer. Both
 * actions run the same parameterless install query.
 */
package rallemex.iccube.ux.admin.queries.dashboards;

import rallemex.iccube.ux.admin.queries.reporting.UxReportingHelper;
import rallemex.iccube.ux.admin.queries.reporting.UxReportingVersionInfo;
import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDashboardsInstallVersionQueryMeta extends UxRuntimeQueryMeta {
    public static final UxDashboardsInstallVersionQueryMeta DashboardsInstallVersion = new UxDashboardsInstallVersionQueryMeta();

    private UxDashboardsInstallVersionQueryMeta() {
        super(UxConsoleConstants.QueryName.DashboardsInstallVersion);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // The administrator check is added to the inherited runtime check.
        return super.isAuthorized(context) && context.isAdministrator();
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        return new UxDashboardsInstallVersionQuery(this, params.getRequestId());
    }

    @SuppressWarnings("unused")
    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        // A null result means no version info, so no install action is offered.
        UxReportingVersionInfo version = UxReportingHelper.availableDashboardsVersion(context);
        if (version == null) {
            return null;
        }
        UxBabylonService babylon = context.getUxBabylonService();
        String caption = babylon.translateActionCaption("DashboardsInstallVersion", version.kitVersion);
        String okCancelMessage = babylon.translateActionCaption("DashboardsInstallVersion.okCancel", version.kitVersion, version.installedVersion);
        // Only the action id changes with isNewer; the meta stays DashboardsInstallVersion, so
        // either id runs the same install query.
        UxConsoleConstants.QueryName id = version.isNewer ? UxConsoleConstants.QueryName.DashboardsInstallVersion : UxConsoleConstants.QueryName.DashboardsInstallOldVersion;
        // Unlike createActionIfNewer, this action also sets a placement of 1 and an explicit id.
        return new UxActionBuilder(context, DashboardsInstallVersion)
                .withPlacement(1)
                .withCaption(caption)
                .withOkCancel(okCancelMessage)
                .withId(id.name())
                .build();
    }

    @SuppressWarnings("unused")
    @Nullable
    public static UxAction createActionIfNewer(UxQueryContext context) {
        UxReportingVersionInfo version = UxReportingHelper.availableDashboardsVersion(context);
        if (version == null || !version.isNewer) {
            return null;
        }

        UxBabylonService babylon = context.getUxBabylonService();
        String caption = babylon.translate("dashboardsInstallServerVersion", version.kitVersion);
        String okCancelMessage = babylon.translateActionCaption("DashboardsInstallVersion.okCancel", version.kitVersion, version.installedVersion);
        return new UxActionBuilder(context, DashboardsInstallVersion)
                .withCaption(caption)
                .withOkCancel(okCancelMessage)
                .build();
    }
}
