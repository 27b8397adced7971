/*
 * Creates a new persistent schema from a UI model and then sends the client to the builder home of
 * that schema. The model is converted to server-side create properties and the schema service
 * saves them under the requesting user. The returned schema info supplies the name and file used
 * to build the schema id for the navigation use case. No schema id is taken as input, since the
 * schema has no id until it is saved.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaCreateProps;
import rallemex.iccube.ux.builder.queries.init.UxSchemaBuilderHomeQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;

public class UxSaveSchemaDefQuery extends UxBuilderQuery {

  /**
   * UI model holding the properties of the schema to create.
   */
  private final UxModel model;

  public UxSaveSchemaDefQuery(UxQueryMeta meta, OlapRequestId requestId, UxModel model) {
    super(meta, requestId);
    this.model = model;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
    UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
    // The cast assumes that the converter chosen for this model yields UxBuilderSchemaCreateProps;
    // any other result type throws ClassCastException here.
    UxBuilderSchemaCreateProps props = (UxBuilderSchemaCreateProps) converter.convertToServerModel(queryContext, model);

    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    OlapSchemaFactoryInfo schema = service.saveSchemaForCreate(queryContext.getUserName(), props);

    // The file is taken from the saved schema info, so the path reflects what the service actually
    // wrote.
    UxSchemaFactoryFile schemaFile = UxSchemaFactoryFile.fromFile(
        queryContext,
        true,
        schema.getFile());
    // The id pairs the saved name with the file's relative path as computed by
    // UxSchemaFactoryFile, and it identifies the schema in the use case built next.
    UxSchemaId schemaId = new UxSchemaId(schema.getName(), schemaFile.relativePath());
    UxUseCase useCase = new UxUseCaseBuilder(queryContext, UxSchemaBuilderHomeQueryMeta.BuilderHomeS, schemaId)
        .withId(UxBuilderUseCaseName.BuilderHomeS)
        .build(true);

    // The NAVIGATE continuation carries the home use case, so after a successful save the client
    // moves to the new schema's builder home.
    return UxReply.actionSuccess(new UxActionContinuation(UxActionContinuationKind.NAVIGATE, useCase));
  }
}
