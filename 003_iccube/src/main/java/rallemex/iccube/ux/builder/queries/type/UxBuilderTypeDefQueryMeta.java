/*
 * Parses the BuilderTypeDef request into a UxBuilderTypeDefQuery, through the single shared meta
 * instance.
 */
package rallemex.iccube.ux.builder.queries.type;

import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxBuilderTypeDefQueryMeta extends UxBuilderQueryMeta {

	public static final UxBuilderTypeDefQueryMeta BuilderTypeDef = new UxBuilderTypeDefQueryMeta();

	protected UxBuilderTypeDefQueryMeta() {
		super(UxConsoleConstants.QueryName.BuilderTypeDef);
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
		// The value is passed on unchecked; blank or unknown names are reported only when the
		// query executes.
		String type = params.getExistingStringParameter("type");
		return new UxBuilderTypeDefQuery(this, params.getRequestId(), type);
	}
}
