/*
 * Opens the cube editor on a blank cube. It reads the persistent schema, converts a new
 * OlapBuilderCube into an editor model at the schema's current revision, and replies in edit mode.
 * The save action it attaches targets UxSaveCubeExQueryMeta rather than the per-cube save used by
 * UxCubeQuery. The reply's use case is the create-cube use case for the same schema.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.impl.OlapBuilderCube;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxCreateCubeQuery extends UxSchemaBuilderQuery {
  public UxCreateCubeQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
    super(meta, requestId, schemaId);
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
    var service = queryContext.getPersistentSchemaService();

    // The lock given to the callback is passed on to the conversion, and the reply the callback
    // returns becomes the query's reply.
    return service.readSchema(schemaId, -1, (UxBuilderSchemaLock lock, UxBuilderSchema schema) -> {
      IOlapBuilderCubeDef cube = new OlapBuilderCube();

      int revNumber = schema.getRevNumber();
      // The last argument is false here, while UxCubeQuery passes true when it converts an
      // existing cube.
      UxModel model = queryContext.convertToUxModel(revNumber, lock, schema, cube, false);

      UxAction save = UxSaveCubeExQueryMeta.createAction(queryContext, schemaId);
      return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
    });
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // No cube name is needed here, so the use case is attached unconditionally, unlike in
    // UxCubeQuery.
    reply.withUseCase(UxCreateCubeQueryMeta.createUseCase(queryContext, schemaId));
  }
}
