/*
 * Deletes one dimension from a schema, persists the change, and then tells the client to navigate
 * back to the semantic layer use case. All of the work runs inside the schema service's write
 * access for schemaId, and the lock that access provides is handed to both the delete and the
 * save.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteDimensionQuery extends UxSchemaBuilderQuery {
  private final UxBuilderDimensionUniqueName name;

  public UxDeleteDimensionQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderDimensionUniqueName name) {
    super(meta, requestId, schemaId);
    this.name = name;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    return service.writeSchema(schemaId, -1, (lock, schema) -> {
      // Deletion comes before the save so the saved definition no longer holds the dimension. The
      // save records the user name and a message ending in the name's string form.
      schema.deleteDimension(lock, name);
      service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete dimension: " + name.asString());

      // The NAVIGATE continuation targets the SemanticLayer use case of the same schema.
      UxActionContinuation continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE, queryContext.getUseCase(UxBuilderUseCaseName.SemanticLayer, schemaId));
      return UxReply.actionSuccess(continuation);
    });
  }
}
