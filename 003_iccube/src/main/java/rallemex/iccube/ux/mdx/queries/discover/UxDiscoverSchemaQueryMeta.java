/*
 * Registers the discover-schema console query under its query name and turns each request into a
 * UxDiscoverSchemaQuery. The shared DiscoverSchema instance is passed as the meta of every query
 * it parses.
 */
package rallemex.iccube.ux.mdx.queries.discover;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.mdx.UxMdxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxDiscoverSchemaQueryMeta extends UxMdxConsoleQueryMeta {

    public static final UxDiscoverSchemaQueryMeta DiscoverSchema = new UxDiscoverSchemaQueryMeta();

    protected UxDiscoverSchemaQueryMeta() {
        super(UxConsoleConstants.QueryName.DiscoverSchema);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // The schemaName parameter is fetched as an existing parameter, and the request id is
        // carried into the query.
        String schemaName = params.getExistingStringParameter("schemaName");
        return new UxDiscoverSchemaQuery(this, params.getRequestId(), schemaName);
    }

}
