/*
 * Serves the admin console's server-configuration query. The shared ServerConf instance builds
 * URLs that carry a UxServerConfType name as the "name" parameter. It parses incoming requests
 * back into a UxServerServerConfQuery and offers a download action for one configuration type.
 * Access needs both the inherited admin check and the monitoring-configuration permission. The
 * protected constructor lets a subclass reuse this parsing and URL logic under another query name.
 */
package rallemex.iccube.ux.admin.queries.configuration.properties;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.admin.queries.download.UxDownloadQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxServerConfQueryMeta extends UxAdminQueryMeta {
    /**
     * Shared instance that createActions always passes as the action's meta, even when
     * createActions is called on a subclass instance.
     */
    public static final UxServerConfQueryMeta ServerConf = new UxServerConfQueryMeta();

    public UxServerConfQueryMeta() {
        this(UxConsoleConstants.QueryName.ServerConf);
    }

    protected UxServerConfQueryMeta(UxConsoleConstants.QueryName name) {
        super(name);
    }

    @Override
    public String[] getGroup() {
        return new String[]{"configuration"};
    }

    @Override
    public UxUrl helpUrl() {
        return UxUrlConstants.HELP_NETWORK_ENDPOINTS;
    }

    /**
     * Returns a one-element list holding a download action. Its URL comes from this object's
     * createQueryUrl, so passing License yields a URL with name=License.
     */
    @Nullable
    public List<UxAction> createActions(UxQueryContext context, UxServerConfType configurationType) {
        return UxArrays.asList(
                UxDownloadQueryMeta.createAction(context, ServerConf, createQueryUrl(configurationType), 0)
        );
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Both conditions must hold; the inherited check runs first and short-circuits, so the
        // monitoring permission is consulted only when the base check passes.
        OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
        return
                super.isAuthorized(context)
                &&
                perms.isMonitoringConfigurationEnabled();
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Read as plain text rather than as the enum, so the query receives the exact string from
        // the request; createQueryUrl writes it from UxServerConfType.name().
        String configurationType = params.getStringParameter("name");
        @Nullable UxTableOptions tableOptions = params.getTableOptions();
        boolean download = params.getBooleanParameter("download");
        return new UxServerServerConfQuery(this, params.getRequestId(), configurationType, tableOptions, download);
    }

    /**
     * Adds the enum constant's name as "name" to the meta's base query URL, the same key
     * parseQuery reads back.
     */
    public UxUrl createQueryUrl(UxServerConfType configurationType) {
        return createQueryUrl()
                .addParam("name", configurationType.name());
    }
}
