/*
 * Registers the REST API console page query under its console query name in the "restapi" group,
 * with the REST API help link. parseQuery reads no parameters beyond the request id. The
 * RestApiConsole singleton's isAuthorized also decides access for the execute query.
 */
package rallemex.iccube.ux.admin.queries.restapi;

import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRestApiConsoleQueryMeta extends UxAdminQueryMeta {
    public static final UxRestApiConsoleQueryMeta RestApiConsole = new UxRestApiConsoleQueryMeta();

    protected UxRestApiConsoleQueryMeta() {
        super(UxConsoleConstants.QueryName.RestApiConsole);
    }

    @Override
    @Nullable
    public UxUrl helpUrl() {
        return UxUrlConstants.HELP_REST_API;
    }

    @Override
    public String[] getGroup() {
        // A new array is returned on each call, so callers cannot alter the group list held by the
        // class.
        return new String[]{ "restapi" };
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        return new UxRestApiConsoleQuery(this, params.getRequestId());
    }
}
