/*
 * Describes the single-alert delete query. parseQuery reads the "uuid" request parameter,
 * createQueryUrl writes that same parameter, and createAction ties them together into an action
 * that asks for confirmation and then returns to the Alerts use case. The key "uuid" must match in
 * both places.
 */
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

public class UxDeleteAlertQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    public static final UxDeleteAlertQueryMeta DeleteAlert = new UxDeleteAlertQueryMeta();

    protected UxDeleteAlertQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteAlert);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Null when the parameter is absent; UxDeleteAlertQuery handles that as a no-op.
        String uuid = params.getStringParameter("uuid");
        return new UxDeleteAlertQuery(this, params.getRequestId(), uuid);
    }

    public UxUrl createQueryUrl(String uuid) {
        // Extends the base query URL with the uuid, so the action's URL carries the value
        // parseQuery later reads.
        return createQueryUrl().addParam("uuid", uuid);
    }

    public static @Nullable UxAction createAction(UxQueryContext context, String uuid, @Nullable String name) {
        UxUrl url = DeleteAlert.createQueryUrl(uuid);
        // The alert name, which may be null, is given to the OK/Cancel prompt as its parameter,
        // and the continuation sends the user back to the Alerts use case.
        return new UxActionBuilder(context, DeleteAlert)
                .withOkCancelWithParam(name)
                .withUrl(url)
                .withContinuation(context.getUseCase(UxAdminUseCaseName.Alerts))
                .build();
    }
}
