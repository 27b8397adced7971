/*
 * Parses and builds the request that refreshes one data source, keyed by the "name" parameter.
 * createAction sets the action's URL through createQueryUrl, so the name is carried in the URL
 * rather than as a field, and doParseQuery reads it back as a required parameter.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRefreshDataSourceQueryMeta extends UxSchemaBuilderQueryMeta {
	public static final UxRefreshDataSourceQueryMeta RefreshDataSource = new UxRefreshDataSourceQueryMeta();

	protected UxRefreshDataSourceQueryMeta() {
		super(UxConsoleConstants.QueryName.RefreshDataSource);
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		String name = params.getExistingStringParameter("name");

		return new UxRefreshDataSourceQuery(this, params.getRequestId(), schemaId, name);
	}

	/**
	 * For name "sales" this adds name=sales to the schema query URL.
	 */
	public UxUrl createQueryUrl(UxSchemaId schemaId, String name) {
		return createQueryUrl(schemaId)
				.addParam("name", name);
	}

	public static @Nullable UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String name) {
		return new UxActionBuilder(context, RefreshDataSource, schemaId)
				.withUrl(RefreshDataSource.createQueryUrl(schemaId, name))
				.build();
	}
}
