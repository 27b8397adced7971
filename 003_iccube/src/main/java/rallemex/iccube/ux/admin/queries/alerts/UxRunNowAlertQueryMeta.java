package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Run alert now query.
 * </p>
 */
public class UxRunNowAlertQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    //--------------------------------------------------------------------
    // A T T R I B U T E S
    //--------------------------------------------------------------------
    /**
     * the static instance.
     */
    public static final UxRunNowAlertQueryMeta RunNowAlert = new UxRunNowAlertQueryMeta();

    //--------------------------------------------------------------------
    // C O N S T R U C T O R
    //--------------------------------------------------------------------
    /**
     * Creates a new object - singleton
     */
    protected UxRunNowAlertQueryMeta() {
        super(UxConsoleConstants.QueryName.RunNowAlert);
    }

    //--------------------------------------------------------------------
    // I M P L E M E N T A T I O N
    //--------------------------------------------------------------------

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        String uuid = params.getStringParameter("uuid");
        String name = params.getStringParameter("name");
        // sync is read with getBooleanParameter; uuid and name are optional, and execution does
        // nothing when both are blank.
        boolean sync = params.getBooleanParameter("sync");
        return new UxRunNowAlertQuery(this, params.getRequestId(), uuid, name, sync);
    }

    /**
     * Creates run alert now query url
     *
     * @param uuid the alert uuid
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
     * Creates a run now action
     *
     * @param context the performance context
     * @param uuid    the alert uuid
     * @param name    the alert name
     * @return action
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context, String uuid, @Nullable String name) {
        UxUrl url = RunNowAlert.createQueryUrl(uuid);

        // The user confirms with the alert name shown; after the run, the continuation returns to
        // the Alerts use case.
        return new UxActionBuilder(context, RunNowAlert)
                .withOkCancelWithParam(name)
                .withPlacement(1)
                .withUrl(url)
                .withContinuation(context.getUseCase(UxAdminUseCaseName.Alerts))
                .build();
    }
}
