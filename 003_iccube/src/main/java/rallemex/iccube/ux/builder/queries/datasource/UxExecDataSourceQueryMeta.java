/*
 * Parses and builds requests for the playground execution query. The data source name travels as
 * the "dataSourceName" parameter, so doParseQuery, createQueryUrl and createAction must all use
 * that same key. The shared ExecDataSource instance is the meta passed to each parsed query and
 * used when building actions.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxExecDataSourceQueryMeta extends UxSchemaBuilderQueryMeta {
	/**
	 * Single shared meta; the constructor is protected, so outside code uses this instance.
	 */
	public static final UxExecDataSourceQueryMeta ExecDataSource = new UxExecDataSourceQueryMeta();

	protected UxExecDataSourceQueryMeta() {
		super(UxConsoleConstants.QueryName.ExecDataSource);
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		// The parser reads "dataSourceName" and fails when it is absent; createQueryUrl below
		// and createAction's field both send that name.
		String name = params.getExistingStringParameter("dataSourceName");

		return new UxExecDataSourceQuery(this, params.getRequestId(), schemaId, name);
	}

	/**
	 * Adds the name to the base schema URL, for example name "sales" adds dataSourceName=sales.
	 */
	public UxUrl createQueryUrl(UxSchemaId schemaId, String name) {
		return createQueryUrl(schemaId)
				.addParam("dataSourceName", name);
	}

	/**
	 * Builds an action with a single STRING field pre-filled with the data source name and a
	 * DOCKABLE_RESULT continuation, which matches the dock reply the query returns; placement is
	 * set to 1.
	 */
	public static @Nullable UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String name) {
		UxBabylonService babylon = context.getUxBabylonService();

		return new UxActionBuilder(context, ExecDataSource, schemaId)
				.withParams(new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(name)))
				.withContinuation(UxActionContinuationKind.DOCKABLE_RESULT)
				.withPlacement(1)
				.build();
	}
}
