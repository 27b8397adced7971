/*
 * Registers the MDX meta-info query as the shared singleton ReportingMdxMetaInfo and marks it as
 * an MDX console query, so the MDX IDE permission can also authorize it. parseQuery creates one
 * UxReportingMdxMetaInfoQuery per request, carrying only its request id.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxReportingMdxMetaInfoQueryMeta extends UxReportingQueryMeta {

	public static final UxReportingMdxMetaInfoQueryMeta ReportingMdxMetaInfo = new UxReportingMdxMetaInfoQueryMeta();

	protected UxReportingMdxMetaInfoQueryMeta() {
		super(UxConsoleConstants.QueryName.ReportingMdxMetaInfo);
	}

	@Override
	public boolean isForMdxConsole() {
		return true;
	}
	
	@Override
	public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
		return new UxReportingMdxMetaInfoQuery(this, params.getRequestId());
	}
		
}
