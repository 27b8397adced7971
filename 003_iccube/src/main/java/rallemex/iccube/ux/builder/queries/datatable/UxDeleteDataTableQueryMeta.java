/*
 * Parses and builds the delete-single-table request. The "tableName" URL parameter written by
 * createQueryUrl is the same one read back by doParseQuery. createAction packages this into a
 * confirm-then-delete action that returns to the data-tables listing.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteDataTableQueryMeta extends UxSchemaBuilderQueryMeta {
  public static final UxDeleteDataTableQueryMeta DeleteDataTable = new UxDeleteDataTableQueryMeta();

  protected UxDeleteDataTableQueryMeta() {
    super(UxConsoleConstants.QueryName.DeleteDataTable);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId)
      throws UxQueryParserException {
    // Reads the "tableName" parameter through the existing-table accessor, matching the parameter
    // createQueryUrl writes.
    UxBuilderTablePathName tableName = params.getExistingTableNameParameter("tableName");
    return new UxDeleteDataTableQuery(this, params.getRequestId(), schemaId, tableName);
  }

  public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderTablePathName tableName) {
    // Extends the schema-scoped query URL with the table's URL parameter form.
    return createQueryUrl(schemaId).addParam("tableName", tableName.asUrlParam());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderTablePathName tableName) {
    return new UxActionBuilder(context, DeleteDataTable, schemaId)
        .withOkCancelWithParam(tableName.getTableName())
        .withUrl(DeleteDataTable.createQueryUrl(schemaId, tableName))
        .withContinuation(context.getUseCase(UxBuilderUseCaseName.DataTables, schemaId))
        .build();
  }
}
