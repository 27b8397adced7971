/*
 * Describes the single-alert disable query. createAction puts the uuid into the query URL and the
 * revision number into an INTEGER field. parseQuery reads "revNumber" and "uuid" back to build the
 * query. Unlike the delete action, this one has no OK/Cancel prompt and no continuation.
 */
package rallemex.iccube.ux.admin.queries.alerts;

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

public class UxDisableAlertQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    public static final UxDisableAlertQueryMeta DisableAlert = new UxDisableAlertQueryMeta();

    protected UxDisableAlertQueryMeta() {
        super(UxConsoleConstants.QueryName.DisableAlert);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Read as an integer; createAction supplies it as an Integer field value under the same
        // key.
        int revNumber = params.getExistingIntegerParameter("revNumber");
        // Null when absent, in which case the query returns success without disabling anything.
        String uuid = params.getStringParameter("uuid");
        return new UxDisableAlertQuery(this, params.getRequestId(), revNumber, uuid);
    }

    public UxUrl createQueryUrl(String uuid) {
        // Adds the uuid to the base query URL under the key that parseQuery reads.
        return createQueryUrl().addParam("uuid", uuid);
    }

    public static @Nullable UxAction createAction(UxQueryContext context, int revNumber, String uuid) {
        UxBabylonService babylon = context.getUxBabylonService();
        UxUrl url = DisableAlert.createQueryUrl(uuid);
        // Placement 1 and a single INTEGER field prefilled with the revision; the uuid travels in
        // the URL rather than as a field.
        return new UxActionBuilder(context, DisableAlert)
                .withUrl(url)
                .withPlacement(1)
                .withParams(new UxField(babylon, "revNumber",
                        new UxFieldMeta(UxFieldTypes.INTEGER, false, true, true),
                        new UxFieldValue(Integer.valueOf(revNumber))))
                .build();
    }
}
