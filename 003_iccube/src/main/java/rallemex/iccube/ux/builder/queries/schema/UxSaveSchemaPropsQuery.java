/*
 * Applies edited properties from a UI model to an existing schema definition and saves it. The
 * model is converted to UxBuilderSchemaProps before the write starts. The change itself runs
 * inside the service's writeSchema callback, which receives a lock and the schema, and the model's
 * revision number is passed along with the schema id.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaProps;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSaveSchemaPropsQuery extends UxSchemaBuilderQuery {

  private final UxModel model;

  public UxSaveSchemaPropsQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxModel model) {
    super(meta, requestId, schemaId);
    this.model = model;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
    // The cast assumes that the converter chosen for this model yields UxBuilderSchemaProps.
    UxBuilderSchemaProps props = (UxBuilderSchemaProps) converter.convertToServerModel(queryContext, model);

    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) -> {
      // The definition is read through the lock that the callback holds, and props changes it
      // before the save.
      props.update(schema.getDefinition(lock));

      // The save reuses the same lock and schema and labels the change "edit properties"; the
      // callback returns its own success reply.
      service.saveSchemaDef(queryContext.getUserName(), lock, schema, "edit properties");

      return UxReply.actionSuccess();
    });
  }
}
