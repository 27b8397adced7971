/*
 * Meta for the CreateDimension query. It marks the query as a create operation and parses requests
 * that carry nothing but the schema id. It also builds the use case and the action through which
 * clients reach the create-dimension wizard.
 */
package rallemex.iccube.ux.builder.queries.dimension;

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

public class UxCreateDimensionQueryMeta extends UxSchemaBuilderQueryMeta {
  public static final UxCreateDimensionQueryMeta CreateDimension = new UxCreateDimensionQueryMeta();

  protected UxCreateDimensionQueryMeta() {
    super(UxConsoleConstants.QueryName.CreateDimension);
  }

  @Override
  public boolean isCreate() {
    return true;
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    return new UxCreateDimensionQuery(this, params.getRequestId(), schemaId);
  }

  /**
   * The use case id is the query name; it sits under the SemanticLayer parent and points to this
   * query's URL for the given schema.
   */
  @Nullable
  public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId) {
    UxUrl url = CreateDimension.createQueryUrl(schemaId);
    return new UxUseCaseBuilder(context, CreateDimension, schemaId).withId(CreateDimension.queryName.name())
        .withParentId(UxBuilderUseCaseName.SemanticLayer)
        .withUrl(url)
        .build(true);
  }

  /**
   * Wraps the same use case in an action at the caller's placement, so the action and the wizard
   * reply name the same use case.
   */
  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, int placement) {
    UxUseCase useCase = createUseCase(context, schemaId);
    return new UxActionBuilder(context, CreateDimension, schemaId).withPlacement(placement).withUseCase(useCase).build();
  }
}
