/*
 * Deletes one cube from a persistent schema. Under a write of the schema it removes the cube by
 * its unique name, then saves the schema definition with the user name and a change message. It
 * replies with a plain action success.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteCubeQuery extends UxSchemaBuilderQuery {
  private final UxBuilderCubeUniqueName name;

  public UxDeleteCubeQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
                           UxBuilderCubeUniqueName name) {
    super(meta, requestId, schemaId);

    this.name = name;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
      throws UxBuilderSchemaServiceException {
    var service = queryContext.getPersistentSchemaService();
    return service.writeSchema(schemaId, -1, (UxBuilderSchemaLock lock, UxBuilderSchema schema) -> {
      // Deletion and save happen in the same write callback with the same lock, so the definition
      // that is saved is the one without the cube.
      schema.deleteCube(lock, name);
      // The change message names the deleted cube: "delete cube: " followed by the name's string
      // form.
      service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete cube: " + name.asString());
      return UxReply.actionSuccess();
    });
  }
}
