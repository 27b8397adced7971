/*
 * Query meta for deleting a cube. It parses the name into UxDeleteCubeQuery and builds the delete
 * action that UxCubeQueryMeta attaches to a cube. DeleteCube is the single shared instance.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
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

public class UxDeleteCubeQueryMeta extends UxSchemaBuilderQueryMeta {
  public static final UxDeleteCubeQueryMeta DeleteCube = new UxDeleteCubeQueryMeta();

  protected UxDeleteCubeQueryMeta() {
    super(UxConsoleConstants.QueryName.DeleteCube);
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // Reads the same name key that createQueryUrl writes.
    var name = params.getExistingCubeNameParameter("name");
    return new UxDeleteCubeQuery(this, params.getRequestId(), schemaId, name);
  }

  public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderCubeUniqueName name) {
    return createQueryUrl(schemaId).addParam("name", name.asUrlParam());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderCubeUniqueName name) {
    // The action asks for OK or cancel with the cube name as its parameter, then calls this meta's
    // URL for that cube. Afterwards it continues with the Measures use case of the schema rather
    // than with the cube it removed.
    return new UxActionBuilder(context, DeleteCube, schemaId)
      .withOkCancelWithParam(name.getCubeName())
      .withUrl(DeleteCube.createQueryUrl(schemaId, name))
      .withContinuation(context.getUseCase(UxBuilderUseCaseName.Measures, schemaId))
      .build();
  }
}
