/*
 * Parses and builds the data source rename request. Both names are required parameters, while info
 * comes from the request's info parameter and may be null. createAction fills both fields with the
 * current name, so the new name starts out equal to the old one.
 */
package rallemex.iccube.ux.builder.queries.datasource;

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
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRenameDataSourceQueryMeta extends UxSchemaBuilderQueryMeta {
	public static final UxRenameDataSourceQueryMeta RenameDataSource = new UxRenameDataSourceQueryMeta();

	protected UxRenameDataSourceQueryMeta() {
		super(UxConsoleConstants.QueryName.RenameDataSource);
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		String info = params.getInfoParameter();
		// The keys read here, "dataSourceName" and "newDataSourceName", must match the field names
		// createAction sends.
		String dataSourceName = params.getExistingStringParameter("dataSourceName");
		String newDataSourceName = params.getExistingStringParameter("newDataSourceName");

		return new UxRenameDataSourceQuery(this, params.getRequestId(), info,
				schemaId, dataSourceName, newDataSourceName);
	}

	/**
	 * Both fields start with the same current name; they differ only in their UxFieldMeta flags,
	 * which are (false, true, true) for dataSourceName and (true, false, true) for
	 * newDataSourceName.
	 */
	public static @Nullable UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String name) {
		UxBabylonService babylon = context.getUxBabylonService();
		return new UxActionBuilder(context, RenameDataSource, schemaId)
				.withParams(new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(name)),
						new UxField(babylon, "newDataSourceName", new UxFieldMeta(UxFieldTypes.STRING, true, false, true), new UxFieldValue(name)))
				.build();
	}
}
