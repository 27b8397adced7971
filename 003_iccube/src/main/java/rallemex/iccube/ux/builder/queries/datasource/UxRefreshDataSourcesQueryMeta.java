/*
 * Parses and builds the schema-wide data source refresh request. It needs only the schema id, so
 * the parser reads no extra parameter and the action is built with no fields and no URL of its
 * own.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRefreshDataSourcesQueryMeta extends UxSchemaBuilderQueryMeta {
	public static final UxRefreshDataSourcesQueryMeta RefreshDataSources = new UxRefreshDataSourcesQueryMeta();

	protected UxRefreshDataSourcesQueryMeta() {
		super(UxConsoleConstants.QueryName.RefreshDataSources);
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		return new UxRefreshDataSourcesQuery(this, params.getRequestId(), schemaId);
	}

	public static @Nullable UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
		return new UxActionBuilder(context, RefreshDataSources, schemaId)
				.build();
	}
}
