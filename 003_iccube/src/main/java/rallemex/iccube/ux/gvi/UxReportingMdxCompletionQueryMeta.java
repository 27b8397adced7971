/*
 * Descriptor for the reporting MDX completion query, flagged for MDX console use. Its parser reads
 * maxCount with a default, the mdx text and offset through existing-parameter accessors, and
 * optional schema and cube names. It then builds a UxReportingMdxCompletionQuery with the request
 * id.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxReportingMdxCompletionQueryMeta extends UxReportingQueryMeta
{
    public static final UxReportingMdxCompletionQueryMeta ReportingMdxCompletion = new UxReportingMdxCompletionQueryMeta();

    protected UxReportingMdxCompletionQueryMeta()
    {
        super(UxConsoleConstants.QueryName.ReportingMdxCompletion);
    }

    @Override
    public boolean isForMdxConsole() {
        return true;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // An absent maxCount becomes 25.
        int maxCount = params.getIntegerParameter("maxCount", 25);
        String mdx = params.getExistingStringParameter("mdx");
        int offset = params.getExistingIntegerParameter("offset");
        // Schema and cube are optional; missing or blank values end up null in the query.
        String schema = params.getStringParameter("schema");
        String cube = params.getStringParameter("cube");
        return new UxReportingMdxCompletionQuery(this, params.getRequestId(), maxCount, mdx, offset, schema, cube);
    }
}
