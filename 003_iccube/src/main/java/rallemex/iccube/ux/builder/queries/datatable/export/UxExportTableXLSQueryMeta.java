/*
 * Binds the shared export request handling to the XLSX format. The singleton ExportTableXLS is the
 * meta for this query name. Its getQuery overloads build an UxExportTableXLSQuery for a table or a
 * view, tagged with the request id. The public static helpers build UI actions that point back to
 * this same meta.
 */
package rallemex.iccube.ux.builder.queries.datatable.export;

import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxExportTableXLSQueryMeta
		extends UxExportTableQueryMeta
{
	/**
	 * The one shared instance, used as the meta by every created query and action.
	 */
	public static final UxExportTableXLSQueryMeta ExportTableXLS = new UxExportTableXLSQueryMeta();

	protected UxExportTableXLSQueryMeta() {super(UxConsoleConstants.QueryName.ExportTableXLS);}

	@Override
	UxExportTableQuery getQuery(final UxServerRequestParams params,
			final UxSchemaId schemaId,
			final UxBuilderTablePathName tableName)
	{
		return new UxExportTableXLSQuery(this, params.getRequestId(), schemaId, tableName);
	}

	@Override
	UxExportTableQuery getQuery(final UxServerRequestParams params,
			final UxSchemaId schemaId,
			final String viewName)
	{
		return new UxExportTableXLSQuery(this, params.getRequestId(), schemaId, viewName);
	}

	public static UxAction createActionForTable(final UxQueryContext queryContext,
			final UxSchemaId schemaId,
			final UxBuilderTablePathName tableName)
	{
		// Delegates to the inherited four-argument builder, with the XLSX meta as the action's
		// target.
		return createActionForTable(queryContext, schemaId, tableName, ExportTableXLS);
	}

	public static UxAction createActionForView(final UxQueryContext queryContext,
			final UxSchemaId schemaId,
			final String viewName)
	{
		// Same delegation for a view, so both action kinds resolve to this meta.
		return createActionForView(queryContext, schemaId, viewName, ExportTableXLS);
	}
}
