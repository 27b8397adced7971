/*
 * Defines the query type that builds a schema from a data source. It parses requests into
 * UxCreateSchemaDataSourceQuery and produces the URL and the UI action that trigger it. The data
 * source name is always carried in the "dataSourceName" parameter.
 */
package rallemex.iccube.ux.builder.queries.datasource;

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
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCreateSchemaDataSourceQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * Shared instance that createAction passes to the action builder as the meta of this query.
   */
  public static final UxCreateSchemaDataSourceQueryMeta CreateSchemaDataSource = new UxCreateSchemaDataSourceQueryMeta();
  
  protected UxCreateSchemaDataSourceQueryMeta() {
    super(UxConsoleConstants.QueryName.CreateSchemaDataSource);
  }

  @Override protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // The parameter must be present, because the existing-parameter accessor is used.
    String name = params.getExistingStringParameter("dataSourceName");
    return new UxCreateSchemaDataSourceQuery(this, params.getRequestId(), schemaId, name);
  }
  
  /**
   * This URL carries the name under "dataSourceName", which doParseQuery reads.
   */
  public UxUrl createQueryUrl(UxSchemaId schemaId, String name) {
    return createQueryUrl(schemaId).addParam("dataSourceName", name);
  }

  /**
   * Builds an action with one string field, "dataSourceName", preset to the given name. Its
   * placement is 1.
   */
  @Nullable public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String name) {
    UxBabylonService babylon = context.getUxBabylonService();
    return new UxActionBuilder(context, CreateSchemaDataSource, schemaId)
      .withParams(new UxField(babylon, "dataSourceName",
                              new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(name)))
      .withPlacement(1)
      .build();
  }

}
