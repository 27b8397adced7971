/*
 * Registers the CreateDataTable query through one shared instance, which parses requests into
 * UxCreateDataTableQuery and reads an optional "dataSource" parameter. The same instance builds
 * the action, the URL and the use case that lead back to that query. The parameter name used when
 * building the URL matches the one used when parsing.
 */
package rallemex.iccube.ux.builder.queries.datatable.create;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCreateDataTableQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * This single instance is passed as the query meta to every parsed query and is used by the
   * static factories below.
   */
  public static final UxCreateDataTableQueryMeta CreateDataTable = new UxCreateDataTableQueryMeta();

  protected UxCreateDataTableQueryMeta() {
    super(UxConsoleConstants.QueryName.CreateDataTable);
  }

  @Override
  public boolean isCreate() {
    return true;
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // The value may be absent. In that case the query falls back to the schema's only data source.
    final String dataSourceName = params.getStringParameter("dataSource");
    return new UxCreateDataTableQuery(this, params.getRequestId(), schemaId, dataSourceName);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId) {
    // This action carries no dataSource parameter, so it opens the wizard on the schema's only
    // data source. It is shown at placement 8.
    final UxUseCase useCase = context.getUseCase(UxBuilderUseCaseName.CreateDataTable, schemaId);
    return new UxActionBuilder(context, CreateDataTable, schemaId)
     .withPlacement(8)
     .withUseCase(useCase)
      .build();
  }

  public UxUrl createQueryUrlForDataSource(UxSchemaId schemaId, String dataSource) {
    // This adds the same "dataSource" parameter name that doParseQuery reads, so the URL
    // round-trips to a query bound to that data source.
    return createQueryUrl(schemaId).addParam("dataSource", dataSource);
  }

  public static UxUseCase createUseCaseForDataSource(UxQueryContext context, UxSchemaId schemaId, String dataSource) {
    // The use case keeps the CreateDataTable id but points at a URL carrying the data-source name.
    UxUrl url = CreateDataTable.createQueryUrlForDataSource(schemaId, dataSource);
    return new UxUseCaseBuilder(context, CreateDataTable, schemaId)
     .withId(UxBuilderUseCaseName.CreateDataTable)
     .withUrl(url)
     .build(true);
  }
}
