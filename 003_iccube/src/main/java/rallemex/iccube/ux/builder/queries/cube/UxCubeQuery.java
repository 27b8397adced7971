/*
 * Loads an existing cube for editing. Under a read of the persistent schema it looks up the cube
 * by its unique name, converts it into an editor model at the schema's current revision, and
 * replies in edit mode with a save action bound to that name. The found cube is kept in a field so
 * that attachUseCase can later build the cube use case from it. attachUseCase therefore depends on
 * executeQueryForPersistentSchema having run first.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxCubeQuery extends UxSchemaBuilderQuery {
  private final UxBuilderCubeUniqueName name;

  /**
   * Stays null until the read callback runs, and while it is null attachUseCase adds no use case.
   */
  @Nullable
  private IOlapBuilderCubeDef cube;

  public UxCubeQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderCubeUniqueName name) {
    super(meta, requestId, schemaId);

    this.name = name;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
      throws UxBuilderSchemaServiceException {
    var service = queryContext.getPersistentSchemaService();
    return service.readSchema(schemaId, -1, (UxBuilderSchemaLock lock, UxBuilderSchema schema) -> {
      // Storing the cube on the query is what lets attachUseCase use it after the read has
      // finished.
      this.cube = schema.getExistingCube(lock, name);
      int revNumber = schema.getRevNumber();
      UxModel model = queryContext.convertToUxModel(revNumber, lock, schema, this.cube, true);
      UxAction save = UxSaveCubeQueryMeta.createAction(queryContext, schemaId, name);
      return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
    });
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    if (cube != null) {
      // prevName is null, so no extra navigation key is added. The name is rebuilt from the loaded
      // cube rather than taken from the request.
      reply.withUseCase(UxCubeQueryMeta.createUseCase(queryContext, schemaId, null, UxBuilderCubeUniqueName.create(cube)));
    }
  }
}
