/*
 * Parses and builds the client action for the SaveDataTable query. The shared instance is
 * registered under the console query name. doParseQuery reads the "tableName" and "model" request
 * parameters and builds a UxSaveDataTableQuery. createAction describes an action that sends those
 * two same-named parameters, so the names used in both places must stay in step.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveDataTableQueryMeta extends UxSchemaBuilderQueryMeta
{
	/**
	 * Single shared instance used as the query meta both for parsing and when building actions.
	 */
	public static final UxSaveDataTableQueryMeta SaveDataTable = new UxSaveDataTableQueryMeta();

	protected UxSaveDataTableQueryMeta()
	{
		super(UxConsoleConstants.QueryName.SaveDataTable);
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException
	{
		UxBuilderTablePathName tableName = params.getExistingTableNameParameter("tableName");
		UxModel model = params.getExistingModelParameter("model");

		// The parsed table name identifies the table as it is now; a new name, if any, comes only
		// from the model.
		return new UxSaveDataTableQuery(this, params.getRequestId(), schemaId, tableName, model);
	}

	@Nullable
	public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String schemaName, String uuid, UxBuilderTablePathName tableName)
	{
		UxBabylonService babylon = context.getUxBabylonService();

		// The tableName field is prefilled from tableName.asUrlParam(), the form the parser reads
		// back. The model field is left empty for the client to fill in.
		return
			new UxActionBuilder(context, SaveDataTable, schemaId)
			.withParams(new UxField(babylon, "tableName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(tableName.asUrlParam())),
				new UxField(babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()))
			.build();
	}
}
