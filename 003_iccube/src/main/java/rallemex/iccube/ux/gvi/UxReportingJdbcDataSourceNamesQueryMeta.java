/*
 * Descriptor for the JDBC data-source-names query, not offered to the MDX console. Its parser
 * takes the schema parameter and request id and builds a UxReportingJdbcDataSourceNamesQuery.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxReportingJdbcDataSourceNamesQueryMeta extends UxReportingQueryMeta
{
    public static final UxReportingJdbcDataSourceNamesQueryMeta ReportingJdbcDataSourceNames = new UxReportingJdbcDataSourceNamesQueryMeta();

    protected UxReportingJdbcDataSourceNamesQueryMeta()
    {
        super(UxConsoleConstants.QueryName.ReportingJdbcDataSourceNames);
    }

    @Override
    public boolean isForMdxConsole() {
        return false;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        String schema = params.getExistingStringParameter("schema");
        return new UxReportingJdbcDataSourceNamesQuery(this, params.getRequestId(), schema);
    }
}
