/*
 * Declares the single-tenant query and builds the tenant use case shown in the console. parseQuery
 * reads uuid into a UxTenantQuery, and createQueryUrl adds that uuid to the base query URL.
 * createUseCase starts from the empty list returned by createActions and adds setup, repair and
 * delete actions when a uuid is known. It then builds a use case whose extra title links back to
 * the Tenants use case and bookmarks this tenant's URL. UxTenantQuery and UxSaveTenantQueryMeta
 * both call createUseCase.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxTenantQueryMeta extends UxAbstractTenantQueryMeta {

    public static final UxTenantQueryMeta Tenant = new UxTenantQueryMeta();

    protected UxTenantQueryMeta() {
        super(UxConsoleConstants.QueryName.Tenant);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // No default actions; createUseCase appends the tenant-specific ones to this list.
        return UxArrays.asList(new UxAction[0]);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        String uuid = params.getStringParameter("uuid");
        return new UxTenantQuery(this, params.getRequestId(), uuid);
    }

    public UxUrl createQueryUrl(String uuid) {
        return createQueryUrl()
                .addParam("uuid", uuid);
    }

    public static UxUseCase createUseCase(UxQueryContext context, @Nullable String uuid, @Nullable String name) {
        List<UxAction> actions = Tenant.createActions(context);
        // Without a uuid there is no tenant to act on, so no actions are added; the URL and the
        // title are still built with the null uuid.
        if (uuid != null) {
            actions.add(UxSetupTenantHomeDirectoryQueryMeta.createAction(context, uuid));
            actions.add(UxRepairTenantHomeDirectoryQueryMeta.createAction(context, uuid));
            actions.add(UxDeleteTenantQueryMeta.createAction(context, uuid, name));
        }
        return new UxUseCaseBuilder(context, Tenant)
                .withId(UxAdminUseCaseName.Tenant)
                .withUrl(Tenant.createQueryUrl(uuid))
                .withExtraTitle(
                        new UxUseCaseTitle(
                                context.getUseCase(UxAdminUseCaseName.Tenants),
                                uuid,
                                name,
                                UxAdminUseCaseRepository.asBookmark(Tenant.createQueryUrl(uuid))))
                .withActions(actions)
                .build(true);
    }
}
