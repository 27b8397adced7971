/*
 * Descriptor for the reporting locales query, not flagged for MDX console use. Its parser reads an
 * optional locale parameter and passes it, possibly null, to UxReportingLocalesQuery.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxReportingLocalesQueryMeta extends UxReportingQueryMeta
{
    public static final UxReportingLocalesQueryMeta ReportingLocales = new UxReportingLocalesQueryMeta();

    protected UxReportingLocalesQueryMeta()
    {
        super(UxConsoleConstants.QueryName.ReportingLocales);
    }

    @Override
    public boolean isForMdxConsole() {
        return false;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // May be null; the query then resolves captions in the service locale.
        String locale = params.getStringParameter("locale");
        return new UxReportingLocalesQuery(this, params.getRequestId(), locale);
    }
}
