/*
 * Meta for the console init data query. It reads the request's path info and optional schema id
 * parameter and hands them with the request id to a new UxConsoleInitDataQuery, which uses the
 * path to pick the app type.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxConsoleInitDataQueryMeta extends UxConsoleQueryMeta {
    /**
     * Shared singleton, since the constructor is private.
     */
    public static final UxConsoleInitDataQueryMeta ConsoleInitData = new UxConsoleInitDataQueryMeta();

    private UxConsoleInitDataQueryMeta() {
        super(UxConsoleConstants.QueryName.ConsoleInitData);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        String pathInfo = params.getPathInfo();
        // May be null when the request carries no schema id, and the query then uses the general
        // builder use cases.
        UxSchemaId schemaId = params.getSchemaIdParameter();
        return new UxConsoleInitDataQuery(this, params.getRequestId(), pathInfo, schemaId);
    }
}
