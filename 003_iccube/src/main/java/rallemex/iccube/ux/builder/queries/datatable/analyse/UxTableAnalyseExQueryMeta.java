/*
 * Parses and builds the client action for the TableAnalyseEx query. doParseQuery reads the data
 * source and discovered table names together with a row count (default 100000) and two boolean
 * flags, and folds the last three into a UxCruncherConfiguration. createAction describes a form
 * with the same five fields. It prefills the data source, a row count of 100000, distincts on and
 * relations off, leaves the table name empty for the user, and asks for a DOCKABLE_RESULT
 * continuation.
 */
package rallemex.iccube.ux.builder.queries.datatable.analyse;

import rallemex.iccube.builder2.cruncher.UxCruncherConfiguration;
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
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxTableAnalyseExQueryMeta extends UxSchemaBuilderQueryMeta
{
	/**
	 * Single shared instance used as the query meta both for parsing and when building actions.
	 */
	public static final UxTableAnalyseExQueryMeta TableAnalyseEx = new UxTableAnalyseExQueryMeta();

	protected UxTableAnalyseExQueryMeta()
	{
		super(UxConsoleConstants.QueryName.TableAnalyseEx);
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException
	{
		String dataSourceName = params.getExistingStringParameter("dataSourceName");
		String discoveredTableName = params.getExistingStringParameter("discoveredTableName");

		// The parse default of 100000 matches the value prefilled by createAction; change both
		// together.
		int maxRowCount = params.getIntegerParameter("analyseRowCount", 100000);
		boolean withDistincts = params.getBooleanParameter("analyseDistincts");
		boolean withRelations = params.getBooleanParameter("analyseRelations");

		return
			new UxTableAnalyseExQuery(
				this,
				params.getRequestId(),
				schemaId,
				dataSourceName,
				discoveredTableName,
				new UxCruncherConfiguration(maxRowCount, withDistincts, withRelations));
	}

	@Nullable
	public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String dataSourceName)
	{
		UxBabylonService babylon = context.getUxBabylonService();

		return
			new UxActionBuilder(context, TableAnalyseEx, schemaId)
			.withParams(new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(dataSourceName)),
				new UxField(babylon, "discoveredTableName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue()),
				new UxField(babylon, "analyseRowCount", new UxFieldMeta(UxFieldTypes.INTEGER), new UxFieldValue(Integer.valueOf(100000))),
				new UxField(babylon, "analyseDistincts", new UxFieldMeta(UxFieldTypes.BOOLEAN), new UxFieldValue(Boolean.valueOf(true))),
				new UxField(babylon, "analyseRelations", new UxFieldMeta(UxFieldTypes.BOOLEAN), new UxFieldValue(Boolean.valueOf(false))))
			.withContinuation(UxActionContinuationKind.DOCKABLE_RESULT)
			.build();
	}
}
