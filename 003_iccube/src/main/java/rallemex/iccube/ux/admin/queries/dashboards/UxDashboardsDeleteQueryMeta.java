/*
 * Defines the singleton meta for deleting dashboards, limited to administrators. createQueryUrl
 * encodes the "active" flag and an optional "timestamp". parseQuery reads the same two keys back
 * into a UxDashboardsDeleteQuery. createAction combines that URL with a translated confirmation
 * message and two fields mirroring the URL parameters. The dashboards table calls createAction
 * once per row, giving each row its own delete target.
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

public class UxDashboardsDeleteQueryMeta extends UxRuntimeQueryMeta {
    public static final UxDashboardsDeleteQueryMeta DashboardsDelete = new UxDashboardsDeleteQueryMeta();

    private UxDashboardsDeleteQueryMeta() {
        super(UxConsoleConstants.QueryName.DashboardsDelete);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // The administrator check runs after the inherited runtime check and applies to every
        // delete request.
        return super.isAuthorized(context) && context.isAdministrator();
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Uses the same keys that createQueryUrl writes. Timestamp is read with
        // getStringParameter, while the restore meta uses getExistingStringParameter for its
        // timestamp.
        boolean active = params.getBooleanParameter("active");
        String timestamp = params.getStringParameter("timestamp");
        return new UxDashboardsDeleteQuery(this, params.getRequestId(), active, timestamp);
    }

    @Nullable
    public UxUrl createQueryUrl(boolean active, @Nullable String timestamp) {
        // With a null timestamp only "active" is written, so (true, null) gives active=true. A
        // non-null value t adds it too, so (false, t) gives active=false and timestamp=t.
        if (timestamp == null) {
            return createQueryUrl().addParam("active", String.valueOf(active));
        }
        return createQueryUrl()
                .addParam("active", String.valueOf(active))
                .addParam("timestamp", timestamp);
    }

    @SuppressWarnings("unused")
    public static UxAction createAction(UxQueryContext context, String version, boolean active, @Nullable String timestamp) {
        UxBabylonService babylon = context.getUxBabylonService();
        String okCancelMessage = babylon.translateActionCaption("DashboardsDelete.okCancel", version);
        UxUrl url = DashboardsDelete.createQueryUrl(active, timestamp);
        return new UxActionBuilder(context, DashboardsDelete)
                .withOkCancel(okCancelMessage)
                .withUrl(url)
                .withParams(
                        new UxField(
                                babylon,
                                "active",
                                new UxFieldMeta(UxFieldTypes.BOOLEAN, false, true,true),
                                new UxFieldValue(active)
                        ),
                        new UxField(
                                babylon,
                                "timestamp",
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, false),
                                new UxFieldValue(timestamp)
                        )
                )
                .build();
    }
}
