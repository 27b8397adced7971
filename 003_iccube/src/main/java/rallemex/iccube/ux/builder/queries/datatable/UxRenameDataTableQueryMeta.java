/*
 * Parses rename requests and builds the form action that collects them. The action sends the
 * current table path under dataTableName and an editable new name under newDataTableName.
 * doParseQuery reads those two keys back and creates a UxRenameDataTableQuery.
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
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRenameDataTableQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * Shared instance given to the action builder, so submitted forms reach this parser.
   */
  public static final UxRenameDataTableQueryMeta RenameDataTable = new UxRenameDataTableQueryMeta();

  protected UxRenameDataTableQueryMeta() {
    super(UxConsoleConstants.QueryName.RenameDataTable);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    String info = params.getInfoParameter();

    // The table path comes from one encoded value, unlike the duplicate query, which takes data
    // source and table as two fields.
    UxBuilderTablePathName dataTableName = params.getExistingTableNameParameter("dataTableName");
    String newDataTableName = params.getExistingStringParameter("newDataTableName");

    return new UxRenameDataTableQuery(this, params.getRequestId(), info, schemaId, dataTableName, newDataTableName);
  }

  /**
   * The current path is encoded with asUrlParam, the same form the refresh URL uses. The new-name
   * field starts with the current table name, so for table "sales" in source "ds" it is prefilled
   * with "sales".
   */
  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderTablePathName name) {
    var babylon = context.getUxBabylonService();

    return new UxActionBuilder(
        context, RenameDataTable, schemaId
    )
    .withParams(
        new UxField(babylon, "dataTableName", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(name.asUrlParam())),
        new UxField(babylon, "newDataTableName", new UxFieldMeta(UxFieldTypes.STRING, true, false, true), new UxFieldValue(name.getTableName()))
    )
    .build();
  }
}
