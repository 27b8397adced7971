/*
 * Query meta for creating a cube. It parses a request into UxCreateCubeQuery using only the
 * request id and schema id, and it marks itself as a create query. It also builds the use case and
 * action that other metas use to offer cube creation. The single shared instance CreateCube backs
 * both static helpers.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCreateCubeQueryMeta extends UxSchemaBuilderQueryMeta {
  public static final UxCreateCubeQueryMeta CreateCube = new UxCreateCubeQueryMeta();

  protected UxCreateCubeQueryMeta() {
    super(UxConsoleConstants.QueryName.CreateCube);
  }

  @Override
  public boolean isCreate() {
    return true;
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    return new UxCreateCubeQuery(this, params.getRequestId(), schemaId);
  }

  @Nullable
  public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId) {
    CreateCube.createQueryUrl(schemaId);

    // The use case id is the query name and the use case sits under Measures. build(true) is
    // passed here, as in UxCubeQueryMeta, which passes true unless actionSetup is NONE.
    return new UxUseCaseBuilder(context, CreateCube, schemaId)
      .withId(CreateCube.queryName.name())
      .withParentId(UxBuilderUseCaseName.Measures)
      .build(true);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, int placement) {
    // The action embeds the create use case, which may be null because createUseCase is nullable.
    // Placement is passed through, for example 2 from UxCubeQueryMeta.
    var useCase = createUseCase(context, schemaId);

    return new UxActionBuilder(context, CreateCube, schemaId).withPlacement(placement).withUseCase(useCase).build();
  }
}
