/*
 * Defines the console set-tenant query: who may run it, how the tenant parameter is parsed into a
 * UxSetTenantQuery, and the client action that invokes it. The action shows a single tenant field,
 * pre-filled with the current user tenant's name and backed by a tenant completion action. It uses
 * the RELOAD continuation once it succeeds.
 */
package rallemex.iccube.ux.console.queries.tenant;

import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSetTenantQueryMeta extends UxConsoleQueryMeta {
    //----------------------------------------------------------------------------------------------- instance
    public static final UxSetTenantQueryMeta SetTenant = new UxSetTenantQueryMeta();

    //----------------------------------------------------------------------------------------------- ctor
    private UxSetTenantQueryMeta() {
        super(UxConsoleConstants.QueryName.SetTenant);
    }

    //----------------------------------------------------------------------------------------------- authorization
    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Both conditions are required: a super administrator without multi-tenancy is refused, as
        // is any other user when multi-tenancy is on.
        return context.isWithMultiTenant() && context.isSuperAdministrator();
    }

    //----------------------------------------------------------------------------------------------- parsing
    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        // Read under the same name as the field created below. A null or blank value reaches the
        // query, which then clears the tenant.
        String tenant = params.getStringParameter("tenant");

        return new UxSetTenantQuery(this, params.getRequestId(), tenant);
    }

    //----------------------------------------------------------------------------------------------- action creation
    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();
        // The user may have no tenant; the field value is then null rather than a name.
        OlapTenant tenant = context.getUserTenant();

        // Uses the RELOAD continuation, and the field meta attaches UxCompleteQueryMeta's tenant
        // completion action ahead of its four flags.
        return (new UxActionBuilder(context, SetTenant))
            .withContinuation(UxActionContinuationKind.RELOAD)
            .withParams(
                new UxField(
                    babylon,
                    "tenant",
                    new UxFieldMeta(
                        UxFieldTypes.STRING,
                        UxCompleteQueryMeta.createAction(context, UxCompletionType.tenant),
                        true, true, false, false
                    ),
                    new UxFieldValue(tenant != null ? tenant.getName() : null)
                )
            )
            .build();
    }
}
