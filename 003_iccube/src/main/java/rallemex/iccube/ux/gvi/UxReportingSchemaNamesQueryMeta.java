/*
 * Registers the schema-names query as the singleton ReportingSchemaNames. Being marked for the MDX
 * console, it is authorized by either the GVI or the MDX IDE permission, and parseQuery builds one
 * UxReportingSchemaNamesQuery per request from its request id.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxReportingSchemaNamesQueryMeta extends UxReportingQueryMeta {

	public static final UxReportingSchemaNamesQueryMeta ReportingSchemaNames = new UxReportingSchemaNamesQueryMeta();

	protected UxReportingSchemaNamesQueryMeta() {
		super(UxConsoleConstants.QueryName.ReportingSchemaNames);
	}

	@Override
	public boolean isForMdxConsole() {
		return true;
	}
	
	@Override
	public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
		return new UxReportingSchemaNamesQuery(this, params.getRequestId());
	}
		
}
