/*
 * Defines the singleton meta for restoring a dashboards backup, limited to administrators. The
 * backup's timestamp travels as the "timestamp" URL parameter built by createQueryUrl. parseQuery
 * reads that parameter back into a UxDashboardsRestoreBackupQuery. createAction pairs this URL
 * with a confirmation message naming the version and a field holding the timestamp. The dashboards
 * table calls it only for archived rows that have a backup.
 */
package rallemex.iccube.ux.admin.queries.dashboards;

import rallemex.iccube.ux.admin.queries.runtime.UxRuntimeQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDashboardsRestoreBackupQueryMeta extends UxRuntimeQueryMeta {
    public static final UxDashboardsRestoreBackupQueryMeta DashboardsRestoreBackup = new UxDashboardsRestoreBackupQueryMeta();

    private UxDashboardsRestoreBackupQueryMeta() {
        super(UxConsoleConstants.QueryName.DashboardsRestoreBackup);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // The administrator check is added to the inherited runtime check.
        return super.isAuthorized(context) && context.isAdministrator();
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Read with getExistingStringParameter, unlike the delete meta, whose timestamp is read
        // with getStringParameter.
        String timestamp = params.getExistingStringParameter("timestamp");
        return new UxDashboardsRestoreBackupQuery(this, params.getRequestId(), timestamp);
    }

    @Nullable
    public UxUrl createQueryUrl(String timestamp) {
        return createQueryUrl()
                .addParam("timestamp", timestamp);
    }

    @SuppressWarnings("unused")
    public static UxAction createAction(UxQueryContext context, String version, String timestamp) {
        UxBabylonService babylon = context.getUxBabylonService();
        String okCancelMessage = babylon.translateActionCaption("DashboardsRestoreBackup.okCancel", version);
        UxUrl url = DashboardsRestoreBackup.createQueryUrl(timestamp);
        return new UxActionBuilder(context, DashboardsRestoreBackup)
                .withOkCancel(okCancelMessage)
                .withUrl(url)
                .withParams(
                        new UxField(
                                babylon,
                                "timestamp",
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue(timestamp)
                        )
                )
                .build();
    }
}
