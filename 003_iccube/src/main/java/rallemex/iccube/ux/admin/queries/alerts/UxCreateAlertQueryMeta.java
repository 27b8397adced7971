/*
 * Describes the create-alert query for the admin alerts screens. One shared instance, CreateAlert,
 * is registered under the CreateAlert query name and reports itself as a create query. It reuses
 * the alerts help page and turns a request into a query that carries only the request id. The
 * static createAction builds the entry that launches this query, while createActions offers the
 * cron action as its one follow-up.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.ux.admin.queries.scheduler.common.UxCronQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxCreateAlertQueryMeta extends UxAbstractAlertsScheduleQueryMeta {
    /**
     * Shared instance, used by createAction and handed as the meta to each parsed query.
     */
    public static final UxCreateAlertQueryMeta CreateAlert = new UxCreateAlertQueryMeta();

    protected UxCreateAlertQueryMeta() {
        super(UxConsoleConstants.QueryName.CreateAlert);
    }

    @Override
    public boolean isCreate() {
        return true;
    }

    @Override
    public @Nullable UxUrl helpUrl() {
        // Delegates to the alerts list meta so both screens point at the same help page.
        return UxAlertsQueryMeta.Alerts.helpUrl();
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // Single-element list; the cron action comes from the shared scheduler code rather than
        // being built here.
        return UxArrays.asList(
                UxCronQueryMeta.createAction(context)
        );
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // No request parameters are read, so the query gets only this meta and the request id.
        return new UxCreateAlertQuery(this, params.getRequestId());
    }

    public static @Nullable UxAction createAction(UxQueryContext context) {
        // The use case is looked up by name from the context and attached to the action, so
        // triggering it opens the CreateAlert use case.
        UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.CreateAlert);
        return new UxActionBuilder(context, CreateAlert)
                .withPlacement(8)
                .withUseCase(useCase)
                .build();
    }
}
