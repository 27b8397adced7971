/*
 * Registers the StructureOverview query as one shared instance in the "structure" group; parsing
 * reads nothing from the request but its id and builds a UxStructureOverviewQuery for the given
 * schema.
 */
package rallemex.iccube.ux.builder.queries.structure;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

@SuppressWarnings("unused")
public class UxStructureOverviewQueryMeta extends UxSchemaBuilderQueryMeta {
	/**
	 * The queries this meta parses receive this instance as their query meta.
	 */
	public static final UxStructureOverviewQueryMeta StructureOverview = new UxStructureOverviewQueryMeta();

	protected UxStructureOverviewQueryMeta() { super(UxConsoleConstants.QueryName.StructureOverview); }

	@Override
	public String[] getGroup() { return new String[]{"structure"}; }

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		return new UxStructureOverviewQuery(this, params.getRequestId(), schemaId);
	}
}
