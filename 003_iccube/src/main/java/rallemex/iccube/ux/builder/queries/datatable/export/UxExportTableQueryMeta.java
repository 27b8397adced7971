/*
 * Turns an export request into a query, and builds the UI actions that trigger one. doParseQuery
 * reads either a table path or a view name from the request. It passes that value to one of the
 * two abstract getQuery overloads, which subclasses implement to choose the export format. The
 * static action builders write the same parameter names, "tableName" and "viewName", that
 * doParseQuery reads back, so an action built here parses into a matching query.
 */
package rallemex.iccube.ux.builder.queries.datatable.export;

import rallemex.common.utils.CdStringUtils;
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

public abstract class UxExportTableQueryMeta
		extends UxSchemaBuilderQueryMeta
{
	public UxExportTableQueryMeta(final UxConsoleConstants.QueryName name) {super(name);}

	/**
	 * The reply is sent as an attached file rather than as inline content.
	 */
	@Override
	public boolean isReplyAttached() {return true;}

	@Override
	protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId)
			throws UxQueryParserException
	{
		final UxBuilderTablePathName tableName = params.getTableNameParameter("tableName");
		final String viewName = params.getStringParameter("viewName");
		// A table path wins when both are present; the view name is used only when no table path
		// was given.
		if (tableName != null)
		{
			return getQuery(params, schemaId, tableName);
		}
		else if (!CdStringUtils.isNullOrBlank(viewName))
		{
			return getQuery(params, schemaId, viewName);
		}
		// Reached when the table path is absent and the view name is null or blank, e.g. "  "; the
		// message names both accepted parameters.
		throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, "tableName|viewName");
	}

	abstract UxExportTableQuery getQuery(final UxServerRequestParams params,
			final UxSchemaId schemaId,
			final String viewName);

	abstract UxExportTableQuery getQuery(final UxServerRequestParams params,
			final UxSchemaId schemaId,
			final UxBuilderTablePathName tableName);

	@Nullable
	static UxAction createActionForTable(final UxQueryContext queryContext,
			final UxSchemaId schemaId,
			final UxBuilderTablePathName tableName,
			final UxSchemaBuilderQueryMeta meta)
	{
		final UxBabylonService babylon = queryContext.getUxBabylonService();
		// The table goes in as a single string field, in its URL-parameter form, under the name
		// doParseQuery reads.
		return new UxActionBuilder(queryContext, meta, schemaId)
				.withOkCancel()
				.withParams(new UxField(babylon, "tableName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
						new UxFieldValue(tableName.asUrlParam())))
				.build();
	}

	@Nullable
	static UxAction createActionForView(final UxQueryContext queryContext,
			final UxSchemaId schemaId,
			final String viewName,
			final UxSchemaBuilderQueryMeta meta)
	{
		final UxBabylonService babylon = queryContext.getUxBabylonService();
		// Same shape as the table action, but the view name is passed unchanged under "viewName".
		return new UxActionBuilder(queryContext, meta, schemaId)
				.withOkCancel()
				.withParams(new UxField(babylon, "viewName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
						new UxFieldValue(viewName)))
				.build();
	}
}
