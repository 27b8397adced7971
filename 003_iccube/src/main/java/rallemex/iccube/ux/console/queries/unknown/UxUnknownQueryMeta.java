/*
 * Single meta for the Unknown console query name. Parsing a request through it builds a
 * UxUnknownQuery from the request id and path info, and reads no other parameters.
 */
package rallemex.iccube.ux.console.queries.unknown;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxUnknownQueryMeta extends UxConsoleQueryMeta {
    public static final UxUnknownQueryMeta Unknown = new UxUnknownQueryMeta();

    /**
     * The private constructor keeps Unknown the only instance.
     */
    private UxUnknownQueryMeta() {
        super(UxConsoleConstants.QueryName.Unknown);
    }

    /// ///////////////////////
    // Abstract Methods

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        return new UxUnknownQuery(this, params.getRequestId(), params.getPathInfo());
    }
}
