/*
 * Describes the console Refresh query, whose single shared instance is used only to build a
 * Refresh action. isRefresh reports true so callers can tell this meta apart from others, and
 * parsing a request into a Refresh query is not supported.
 */
package rallemex.iccube.ux.console.queries.refresh;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRefreshQueryMeta extends UxConsoleQueryMeta {
    private static final UxRefreshQueryMeta Refresh = new UxRefreshQueryMeta();

    private UxRefreshQueryMeta() {
        super(UxConsoleConstants.QueryName.Refresh);
    }

    @Override
    public boolean isRefresh() {
        return true;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        // Always throws, so no UxQuery is ever produced from request parameters for Refresh.
        throw new RuntimeException("internal error: inconsistent Refresh query usage");
    }

    //----------------------------------------------------------------------------------------------- action
    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        // Built from the private shared instance with placement 1.
        return (new UxActionBuilder(context, Refresh)).withPlacement(1).build();
    }
}
