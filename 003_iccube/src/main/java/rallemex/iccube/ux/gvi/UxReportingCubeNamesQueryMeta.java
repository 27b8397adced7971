/*
 * Descriptor for the reporting cube-names query, flagged for MDX console use. Its parser reads the
 * schema parameter and builds a UxReportingCubeNamesQuery bound to the request id.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxReportingCubeNamesQueryMeta extends UxReportingQueryMeta
{
    public static final UxReportingCubeNamesQueryMeta ReportingCubeNames = new UxReportingCubeNamesQueryMeta();

    protected UxReportingCubeNamesQueryMeta()
    {
        super(UxConsoleConstants.QueryName.ReportingCubeNames);
    }

    @Override
    public boolean isForMdxConsole() {
        return true;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Read with the existing-parameter accessor, not the optional one used for locale; the
        // value becomes the query's schema and READ lock target.
        String schema = params.getExistingStringParameter("schema");
        return new UxReportingCubeNamesQuery(this, params.getRequestId(), schema);
    }
}
