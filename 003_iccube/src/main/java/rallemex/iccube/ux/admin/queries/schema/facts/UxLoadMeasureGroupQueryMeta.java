/*
 * Turns request parameters into a UxLoadMeasureGroupQuery; the shared static instance serves as
 * the query's meta. Schema and cube names are required, while the measure group name, timeout,
 * wait and cancel values are optional.
 */
package rallemex.iccube.ux.admin.queries.schema.facts;

import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxLoadMeasureGroupQueryMeta extends UxAbstractSchemaQueryMeta {

	public static final UxLoadMeasureGroupQueryMeta LoadMeasureGroup = new UxLoadMeasureGroupQueryMeta();

	public UxLoadMeasureGroupQueryMeta() {
		super(UxConsoleConstants.QueryName.LoadMeasureGroup);
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams p) throws UxQueryParserException {
		Integer timeoutS = p.getIntegerParameter("timeoutS");
		String schemaName = p.getExistingStringParameter("schemaName");
		String cubeName = p.getExistingStringParameter("cubeName");
		String measureGroupName = p.getStringParameter("measureGroupName"); //optional

		// An absent waitS or cancelS becomes -1 rather than null, so the query can keep them as
		// plain ints.
		int waitS = p.getIntegerParameter("waitS", -1);
		int cancelS = p.getIntegerParameter("cancelS", -1);

		return new UxLoadMeasureGroupQuery(this, p.getRequestId(), timeoutS, schemaName, cubeName, measureGroupName, waitS, cancelS);
	}
}
