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
 * {@link IcCubeSchedulerJobDefinition} duplicate query.
 */
public class UxDuplicateAlertQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    //--------------------------------------------------------------------
    // A T T R I B U T E S
    //--------------------------------------------------------------------

    /**
     * the static instance.
     */
    public static final UxDuplicateAlertQueryMeta DuplicateAlert = new UxDuplicateAlertQueryMeta();

    //--------------------------------------------------------------------
    // C O N S T R U C T O R
    //--------------------------------------------------------------------
    /**
     * Creates a new object - singleton
     */
    protected UxDuplicateAlertQueryMeta() {
        super(UxConsoleConstants.QueryName.DuplicateAlert);
    }

    //--------------------------------------------------------------------
    // I M P L E M E N T A T I O N
    //--------------------------------------------------------------------

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        String info = params.getInfoParameter();
        // revNumber and newAlertName must be present, so parsing fails without them; uuid may be
        // absent, and execution then does nothing.
        int revNumber = params.getExistingIntegerParameter("revNumber");
        String uuid = params.getStringParameter("uuid");
        String newAlertName = params.getExistingStringParameter("newAlertName");
        return new UxDuplicateAlertQuery(this, params.getRequestId(), info, revNumber, uuid, newAlertName);
    }

    /**
     * Creates the query url
     *
     * @param uuid the definition uuid
     * @return the query url
     */
    public UxUrl createQueryUrl(String uuid) {
        // Only uuid goes into the URL; revNumber and newAlertName travel as action fields.
        return createQueryUrl()
                .addParam("uuid", uuid);
    }

    //--------------------------------------------------------------------
    // S T A T I C
    //--------------------------------------------------------------------


    /**
     * Creates an alert duplicate action
     *
     * @param context      the performance context
     * @param revNumber    the revision number
     * @param uuid         the alert definition UUID
     * @param newAlertName the new Alert name
     * @return action
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, int revNumber, String uuid, @Nullable String newAlertName) {
        UxBabylonService babylon = context.getUxBabylonService();

        UxUrl url = DuplicateAlert.createQueryUrl(uuid);
        // revNumber is sent as a non-editable integer field, while newAlertName is a string field
        // the user can edit before the duplicate is submitted.
        return new UxActionBuilder(context, DuplicateAlert)
                .withUrl(url)
                .withParams(
                        new UxField(babylon, "revNumber",
                                new UxFieldMeta(UxFieldTypes.INTEGER, false, true, true),
                                new UxFieldValue(revNumber)),
                        new UxField(babylon, "newAlertName",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, true),
                                new UxFieldValue(newAlertName))
                )
                .build();
    }

}
