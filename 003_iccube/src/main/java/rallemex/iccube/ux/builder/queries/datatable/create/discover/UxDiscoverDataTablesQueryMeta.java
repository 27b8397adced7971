/*
 * Parses, and builds the action for, the request that discovers a data source's table names,
 * producing a UxDiscoverDataTablesQuery. The shared DiscoverDataTables instance links both sides.
 * createAction sends the client three parameters, and doParseQuery later reads them back under the
 * same names.
 */
package rallemex.iccube.ux.builder.queries.datatable.create.discover;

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

public class UxDiscoverDataTablesQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * Single shared instance, used as the meta of parsed queries and as the target of created
   * actions.
   */
  public static final UxDiscoverDataTablesQueryMeta DiscoverDataTables = new UxDiscoverDataTablesQueryMeta();

  protected UxDiscoverDataTablesQueryMeta() {
    super(UxConsoleConstants.QueryName.DiscoverDataTables);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // dataSourceName comes through getExistingStringParameter, while both filter parameters use
    // the plain getters. filterTables can therefore arrive null and is stored as is in the query's
    // @Nullable field.
    String dataSourceName = params.getExistingStringParameter("dataSourceName");
    boolean filterSystemTables = params.getBooleanParameter("dsWizardFilterSystemTables");
    String filterTables = params.getStringParameter("dsWizardFilterTableNames");
    return new UxDiscoverDataTablesQuery(this, params.getRequestId(), schemaId, dataSourceName, filterSystemTables, filterTables);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String dataSourceName) {
    UxBabylonService babylon = context.getUxBabylonService();
    // dataSourceName is prefilled with the given name, system-table filtering defaults to true and
    // the name filter starts empty. These field names must stay in step with the keys read in
    // doParseQuery.
    return new UxActionBuilder(context, DiscoverDataTables, schemaId)
        .withParams(
            new UxField(babylon, "dataSourceName", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(dataSourceName)),
            new UxField(babylon, "dsWizardFilterSystemTables", new UxFieldMeta(UxFieldTypes.BOOLEAN, true, false, false), new UxFieldValue(true)),
            new UxField(babylon, "dsWizardFilterTableNames", new UxFieldMeta(UxFieldTypes.STRING, true, false, false), new UxFieldValue())
        )
        .withContinuation(UxActionContinuationKind.RESULT)
        .build();
  }
}
