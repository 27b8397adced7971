/*
 * Declares the save-tenant query. parseQuery wraps the request's model parameter into a
 * UxSaveTenantQuery, and createAction builds the console action that submits it. The action
 * carries one STRING field named model, starting empty, which parseQuery reads back under the same
 * name. When navigateTo is set, a tenant use case from UxTenantQueryMeta is attached as the
 * continuation, so the client can move to that tenant after saving.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveTenantQueryMeta extends UxAbstractTenantQueryMeta {

    public static final UxSaveTenantQueryMeta SaveTenant = new UxSaveTenantQueryMeta();

    protected UxSaveTenantQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveTenant);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        UxModel model = params.getModelParameter("model");
        return new UxSaveTenantQuery(this, params.getRequestId(), model);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, boolean navigateTo, String uuid, String name) {

        if (!context.isAuthServiceEditable()) {
            // No save action is offered when the authentication service is not editable, so
            // callers can receive null and must check for it.
            return null;
        }
        UxBabylonService babylon = context.getUxBabylonService();
        // Stays null when navigateTo is false, so the builder gets no continuation; UxTenantQuery
        // passes false here.
        UxUseCase continuation = null;
        if (navigateTo) {
            continuation = UxTenantQueryMeta.createUseCase(context, uuid, name);
        }
        return new UxActionBuilder(context, SaveTenant)
                .withParams(new UxField(babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()))
                .withContinuation(continuation)
                .build();
    }
}
