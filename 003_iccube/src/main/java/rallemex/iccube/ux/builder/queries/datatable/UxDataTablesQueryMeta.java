/*
 * Registers the data-tables listing query under its console query name. It parses requests into a
 * UxDataTablesQuery carrying the request's table options. It also supplies the listing's page
 * actions and its multi-selection actions.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.UxDeleteSchemaEntitiesQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.create.UxCreateDataTableQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionUtils;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataTablesQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * Single shared instance; the action builders and the query reference it as the listing's meta.
   */
  public static final UxDataTablesQueryMeta DataTables = new UxDataTablesQueryMeta();

  protected UxDataTablesQueryMeta() {
    super(UxConsoleConstants.QueryName.DataTables);
  }

  @Override
  public String[] getGroup() {
    // Groups the query under "dataIntegration".
    return new String[] {"dataIntegration"};
  }

  @Override
  protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
    // Page-level actions: delete the tables not in use, and create a data table.
    return UxArrays.asList(
        UxDeleteDataTablesNotUsedQueryMeta.createAction(context, schemaId),
        UxCreateDataTableQueryMeta.createAction(context, schemaId));
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId)
      throws UxQueryParserException {
    // May be null when the request has no table options; the query handles that case.
    UxTableOptions tableOptions = params.getTableOptions();
    return new UxDataTablesQuery(this, params.getRequestId(), tableOptions, schemaId);
  }

  @Nullable
  public static List<UxAction> createMultiSelectionActions(UxQueryContext context, UxSchemaId schemaId) {
    List<UxAction> actions = new ArrayList<>();
    actions.add(UxDeleteSchemaEntitiesQueryMeta.createAction(context, schemaId, UxBuilderUseCaseName.DataTables));
    return UxActionUtils.removeNulls(actions);
  }
}
