/*
 * Parses refresh requests and builds the action that triggers them. Unlike the duplicate actions,
 * this action carries a ready URL. Its tableName parameter is written with asUrlParam and read
 * back by doParseQuery under the same key.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRefreshDataTableQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * Shared instance used both to build the URL and to register the action.
   */
  public static final UxRefreshDataTableQueryMeta RefreshDataTable = new UxRefreshDataTableQueryMeta();

  protected UxRefreshDataTableQueryMeta() {
    super(UxConsoleConstants.QueryName.RefreshDataTable);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    String info = params.getInfoParameter();

    // Reads the whole table path from the single "tableName" parameter.
    UxBuilderTablePathName tableName = params.getExistingTableNameParameter("tableName");

    return new UxRefreshDataTableQuery(this, params.getRequestId(), info, schemaId, tableName);
  }

  /**
   * Appends the encoded table path to the schema's base query URL.
   */
  public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderTablePathName tableName) {
    return createQueryUrl(schemaId)
        .addParam("tableName", tableName.asUrlParam());
  }

  /**
   * The action holds no editable fields; it only calls the prepared URL.
   */
  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderTablePathName tableName) {
    return new UxActionBuilder(context, RefreshDataTable, schemaId)
        .withUrl(RefreshDataTable.createQueryUrl(schemaId, tableName))
        .build();
  }
}
