/*
 * Binds the generic table export request to its CSV implementation. The two getQuery overloads
 * build a UxExportTableCSVQuery from a table path or from a view name. The static helpers reuse
 * the base class's action builders, passing the ExportTableCSV instance so that the actions target
 * this CSV meta.
 */
package rallemex.iccube.ux.builder.queries.datatable.export;

import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxExportTableCSVQueryMeta extends UxExportTableQueryMeta {
  /**
   * Shared instance, passed as the meta of the queries and actions created here.
   */
  public static final UxExportTableCSVQueryMeta ExportTableCSV = new UxExportTableCSVQueryMeta();

  protected UxExportTableCSVQueryMeta() {
    super(UxConsoleConstants.QueryName.ExportTableCSV);
  }

  @Override
  UxExportTableCSVQuery getQuery(UxServerRequestParams params, UxSchemaId schemaId, UxBuilderTablePathName tableName) {
    return new UxExportTableCSVQuery(this, params.getRequestId(), schemaId, tableName);
  }

  @Override
  UxExportTableQuery getQuery(UxServerRequestParams params, UxSchemaId schemaId, String viewName) {
    return new UxExportTableCSVQuery(this, params.getRequestId(), schemaId, viewName);
  }

  public static UxAction createActionForTable(UxQueryContext context, UxSchemaId schemaId, UxBuilderTablePathName tableName) {
    return UxExportTableQueryMeta.createActionForTable(context, schemaId, tableName, ExportTableCSV);
  }

  public static UxAction createActionForView(UxQueryContext context, UxSchemaId schemaId, String viewName) {
    return UxExportTableQueryMeta.createActionForView(context, schemaId, viewName, ExportTableCSV);
  }
}
