/*
 * Turns request parameters into table-analysis queries and builds the UI actions that launch them.
 * doParseQuery accepts either a data source and table name pair or a view name, choosing the table
 * when both are usable, and packs the row limit and the two analysis switches into a cruncher
 * configuration. Both action factories emit parameters under the names doParseQuery reads, with
 * 100,000 rows, distinct analysis on and relation analysis off. The shared TableAnalyse instance
 * is the meta that both factories pass to the action builder.
 */
package rallemex.iccube.ux.builder.queries.datatable.analyse;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder2.cruncher.UxCruncherConfiguration;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxTableAnalyseQueryMeta extends UxSchemaBuilderQueryMeta {
	/**
	 * Single shared instance; the constructor is protected, so callers use this field.
	 */
	public static final UxTableAnalyseQueryMeta TableAnalyse = new UxTableAnalyseQueryMeta();

	protected UxTableAnalyseQueryMeta() {
		super(UxConsoleConstants.QueryName.TableAnalyse);
	}

	@Override protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		String dataSourceName = params.getStringParameter("dataSourceName");
		String tableName = params.getStringParameter("tableName");
		// The table path is built only when both dataSourceName and tableName are non-blank;
		// either one alone is ignored.
		UxBuilderTablePathName tableUniqueName = CdStringUtils.isNotNullAndNotBlank(dataSourceName) && CdStringUtils.isNotNullAndNotBlank(tableName) ? UxBuilderTablePathName.create(dataSourceName, tableName) : null;
		String viewName = params.getStringParameter("viewName");
		// Parsing fails, naming all three parameters, when neither a full table pair nor a
		// non-blank view name was sent.
		if (tableUniqueName == null && CdStringUtils.isNullOrBlank(viewName)) {
			throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, "dataSourceName|tableName|viewName");
		}

		// analyseRowCount falls back to 100_000 when absent; the two boolean flags get whatever
		// getBooleanParameter returns when missing.
		int maxRowCount = params.getIntegerParameter("analyseRowCount", 100_000);
		boolean withDistincts = params.getBooleanParameter("analyseDistincts");
		boolean withRelations = params.getBooleanParameter("analyseRelations");

		// When a table pair and a view name are both given, the table wins and the view name is
		// dropped.
		if (tableUniqueName != null) {
			return new UxTableAnalyseQuery(this, params.getRequestId(), schemaId, tableUniqueName, new UxCruncherConfiguration(maxRowCount, withDistincts, withRelations));
		} else {
			return new UxTableAnalyseQuery(this, params.getRequestId(), schemaId, viewName, new UxCruncherConfiguration(maxRowCount, withDistincts, withRelations));
		}
	}

	/**
	 * Parameter names here must stay identical to those read in doParseQuery, or the action would
	 * fail parsing with PARAM_MISSING.
	 */
	@Nullable public static UxAction createActionForTable(UxQueryContext context, UxSchemaId schemaId, UxBuilderTablePathName tableName) {
		UxBabylonService babylon = context.getUxBabylonService();
		return new UxActionBuilder(context, TableAnalyse, schemaId)
				.withParams(
						new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(tableName.getDataSourceName())),
						new UxField(babylon, "tableName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(tableName.getTableName())),
						new UxField(babylon, "analyseRowCount", new UxFieldMeta(UxFieldTypes.INTEGER), new UxFieldValue(100_000)),
						new UxField(babylon, "analyseDistincts", new UxFieldMeta(UxFieldTypes.BOOLEAN), new UxFieldValue(true)),
						new UxField(babylon, "analyseRelations", new UxFieldMeta(UxFieldTypes.BOOLEAN), new UxFieldValue(false)))
				.withContinuation(UxActionContinuationKind.DOCKABLE_RESULT)
				.withPlacement(2)
				.build();
	}

	/**
	 * Same defaults as the table action, but only viewName is sent, so parsing takes the view
	 * branch.
	 */
	@Nullable public static UxAction createActionForView(UxQueryContext context, UxSchemaId schemaId, String viewName) {
		UxBabylonService babylon = context.getUxBabylonService();
		return new UxActionBuilder(context, TableAnalyse, schemaId)
				.withParams(
						new UxField(babylon, "viewName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(viewName)),
						new UxField(babylon, "analyseRowCount", new UxFieldMeta(UxFieldTypes.INTEGER), new UxFieldValue(100_000)),
						new UxField(babylon, "analyseDistincts", new UxFieldMeta(UxFieldTypes.BOOLEAN), new UxFieldValue(true)),
						new UxField(babylon, "analyseRelations", new UxFieldMeta(UxFieldTypes.BOOLEAN), new UxFieldValue(false)))
				.withContinuation(UxActionContinuationKind.DOCKABLE_RESULT)
				.withPlacement(2)
				.build();
	}
}
