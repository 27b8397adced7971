/*
 * Parses duplicate requests and builds the UI actions that trigger them. The shared DuplicateTable
 * instance is the parser: doParseQuery turns request parameters into the table or view variant of
 * UxDuplicateTableQuery. Each of the two action factories emits only parameter names that
 * doParseQuery reads back, so an action always parses into the matching variant.
 */
package rallemex.iccube.ux.builder.queries.datatable;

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
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

/**
 * Meta information for duplicate datatable query
 */
public class UxDuplicateTableQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * Shared instance given to every action builder here, so the actions route back to this parser.
   */
  public static final UxDuplicateTableQueryMeta DuplicateTable = new UxDuplicateTableQueryMeta();

  protected UxDuplicateTableQueryMeta() {
    super(UxConsoleConstants.QueryName.DuplicateTable);
  }

  /**
   * A table path is formed only when both dataSourceName and tableName are non-blank, and it wins
   * over viewName when both are present. Example: dataSourceName "ds", a blank tableName and
   * viewName "v" give the view variant. If all three are blank, PARAM_MISSING is raised, naming
   * the three parameters.
   */
  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    String info = params.getInfoParameter();

    var dataSourceName = params.getStringParameter("dataSourceName");
    var tableName      = params.getStringParameter("tableName");
    var tableUniqueName = CdStringUtils.isNotNullAndNotBlank(dataSourceName) && CdStringUtils.isNotNullAndNotBlank(tableName)
        ? UxBuilderTablePathName.create(dataSourceName, tableName) : null;

    var viewName = params.getStringParameter("viewName");
    if(tableUniqueName == null && CdStringUtils.isNullOrBlank(viewName)) {
      throw new UxQueryParserException(UxErrorCode.PARAM_MISSING, "dataSourceName|tableName|viewName");
    }

    if(tableUniqueName != null)
      return new UxDuplicateTableQuery(this, params.getRequestId(), info, schemaId, tableUniqueName);

    return new UxDuplicateTableQuery(this, params.getRequestId(), info, schemaId, viewName);
  }

  /**
   * Sends the table as two separate string fields, data source and table name, which doParseQuery
   * recombines with UxBuilderTablePathName.create.
   */
  @Nullable
  public static UxAction createActionForTable(UxQueryContext context, UxSchemaId schemaId, UxBuilderTablePathName tableName) {
    var babylon = context.getUxBabylonService();

    return new UxActionBuilder(
        context, DuplicateTable, schemaId
    )
    .withParams(
        new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(tableName.getDataSourceName())),
        new UxField(babylon, "tableName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(tableName.getTableName()))
    )
    .withPlacement(2)
    .build();
  }

  /**
   * Sends only viewName, so doParseQuery finds no table path and builds the view variant.
   */
  @Nullable
  public static UxAction createActionForView(UxQueryContext context, UxSchemaId schemaId, String viewName) {
    var babylon = context.getUxBabylonService();

    return new UxActionBuilder(
        context, DuplicateTable, schemaId
    )
    .withParams(
        new UxField(babylon, "viewName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(viewName))
    )
    .withPlacement(2)
    .build();
  }
}
