/*
 * Describes the query that repairs a tenant's home directory and builds the console action that
 * triggers it. createAction builds a URL carrying the tenant uuid and adds an OK/Cancel
 * confirmation with a boolean installDashboardApp field that starts as true. When the action comes
 * back, parseQuery reads uuid and installDashboardApp from the request and passes them, with the
 * request id, to UxRepairTenantHomeDirectoryQuery. After the query runs, the console offers a
 * single refresh action.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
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
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxRepairTenantHomeDirectoryQueryMeta extends UxAbstractTenantQueryMeta {

    /**
     * Single shared instance; createAction uses it both for the URL and for the action builder, so
     * both refer to the same query name.
     */
    public static final UxRepairTenantHomeDirectoryQueryMeta RepairTenantHomeDirectory = new UxRepairTenantHomeDirectoryQueryMeta();

    protected UxRepairTenantHomeDirectoryQueryMeta() {
        super(UxConsoleConstants.QueryName.RepairTenantHomeDirectory);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        return UxArrays.asList(UxRefreshQueryMeta.createAction(context));
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        String uuid = params.getStringParameter("uuid");
        // Reads the field declared in createAction under the same name; renaming either side
        // breaks the link between the form and the query.
        boolean installDashboardApp = params.getBooleanParameter("installDashboardApp");
        return new UxRepairTenantHomeDirectoryQuery(this, params.getRequestId(),  uuid, installDashboardApp);
    }

    public UxUrl createQueryUrl(String uuid) {
        return createQueryUrl()
                .addParam("uuid", uuid);
    }

    public static UxAction createAction(UxQueryContext context, String uuid) {
        UxBabylonService babylon = context.getUxBabylonService();
        UxUrl url = RepairTenantHomeDirectory.createQueryUrl(uuid);
        // The uuid travels in the URL, not as a form field. The only form field is
        // installDashboardApp, with its meta flags passed as-is and its value starting as true, so
        // installing the dashboard app is proposed by default.
        return new UxActionBuilder(context, RepairTenantHomeDirectory)
                .withOkCancel()
                .withUrl(url)
                .withParams(new UxField(babylon, "installDashboardApp", new UxFieldMeta(UxFieldTypes.BOOLEAN, true, false, false), new UxFieldValue(true)))
                .build();
    }
}
