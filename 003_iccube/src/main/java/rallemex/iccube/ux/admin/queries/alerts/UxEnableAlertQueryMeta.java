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

/**
 * <p>
 * {@link UxAlertEditQueryMeta} enable query
 */
public class UxEnableAlertQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    //--------------------------------------------------------------------
    // A T T R I B U T E S
    //--------------------------------------------------------------------

    /**
     * the static instance.
     */
    public static final UxEnableAlertQueryMeta EnableAlert = new UxEnableAlertQueryMeta();

    //--------------------------------------------------------------------
    // C O N S T R U C T O R
    //--------------------------------------------------------------------
    /**
     * Creates a new object - singleton
     */
    protected UxEnableAlertQueryMeta() {
        super(UxConsoleConstants.QueryName.EnableAlert);
    }

    //--------------------------------------------------------------------
    // I M P L E M E N T A T I O N
    //--------------------------------------------------------------------

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        int revNumber = params.getExistingIntegerParameter("revNumber");
        // revNumber is required; uuid is optional and, when absent, leads to a no-op success.
        String uuid = params.getStringParameter("uuid");
        return new UxEnableAlertQuery(this, params.getRequestId(), revNumber, uuid);
    }

    /**
     * Creates the query url
     *
     * @param uuid the definition uuid
     * @return the query url
     */
    public UxUrl createQueryUrl(String uuid) {
        return createQueryUrl()
                .addParam("uuid", uuid);
    }

    //--------------------------------------------------------------------
    // S T A T I C
    //--------------------------------------------------------------------


    /**
     * Creates an alert enable action
     *
     * @param context   the performance context
     * @param revNumber the revision number
     * @param uuid      the alert definition UUID
     * @return action
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, int revNumber, String uuid) {
        UxBabylonService babylon = context.getUxBabylonService();

        UxUrl url = EnableAlert.createQueryUrl(uuid);

        // Placement 1 together with the uuid in the URL ties this action to a single alert;
        // revNumber is the only field, and it is not editable.
        return new UxActionBuilder(context, EnableAlert)
                .withUrl(url)
                .withPlacement(1)
                .withParams(
                        new UxField(babylon, "revNumber",
                                new UxFieldMeta(UxFieldTypes.INTEGER, false, true, true),
                                new UxFieldValue(revNumber))
                )
                .build();
    }
}
