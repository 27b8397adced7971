/*
 * Declares the setup-tenant-home-directory query. createAction builds an OK/Cancel action whose
 * URL carries the tenant uuid, and parseQuery reads that uuid back into a
 * UxSetupTenantHomeDirectoryQuery. Unlike the repair action, it adds no form fields. After
 * execution the console offers a single refresh action, and UxTenantQueryMeta adds this action to
 * a tenant's use case when a uuid is known.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxSetupTenantHomeDirectoryQueryMeta extends UxAbstractTenantQueryMeta {

    public static final UxSetupTenantHomeDirectoryQueryMeta SetupTenantHomeDirectory = new UxSetupTenantHomeDirectoryQueryMeta();

    protected UxSetupTenantHomeDirectoryQueryMeta() {
        super(UxConsoleConstants.QueryName.SetupTenantHomeDirectory);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        return UxArrays.asList(UxRefreshQueryMeta.createAction(context));
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // A null or blank value is accepted here; the query answers it with success.
        String uuid = params.getStringParameter("uuid");
        return new UxSetupTenantHomeDirectoryQuery(this, params.getRequestId(), uuid);
    }

    public UxUrl createQueryUrl(String uuid) {
        // The parameter name must match the one parseQuery reads.
        return createQueryUrl()
                .addParam("uuid", uuid);
    }

    public static UxAction createAction(UxQueryContext context, String uuid) {
        UxUrl url = SetupTenantHomeDirectory.createQueryUrl(uuid);
        return new UxActionBuilder(context, SetupTenantHomeDirectory)
                .withOkCancel()
                .withUrl(url)
                .build();
    }
}
