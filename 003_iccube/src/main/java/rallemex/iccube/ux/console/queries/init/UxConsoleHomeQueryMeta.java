/*
 * Meta for the console home query, marked as a home query, that turns each request into a
 * UxConsoleHomeQuery carrying only the request id. It offers no actions of its own; the home
 * entries are built by the query itself.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxConsoleHomeQueryMeta extends UxConsoleQueryMeta {
    /**
     * Shared singleton, since the constructor is private.
     */
    public static final UxConsoleHomeQueryMeta ConsoleHome = new UxConsoleHomeQueryMeta();

    private UxConsoleHomeQueryMeta() {
        super(UxConsoleConstants.QueryName.ConsoleHome);
    }

    @Override
    public boolean isHome() {
        return true;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        // No request parameters beyond the request id are read.
        return new UxConsoleHomeQuery(this, params.getRequestId());
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // An empty list, because navigation to the apps comes from the home entries.
        return UxArrays.asList();
    }
}
