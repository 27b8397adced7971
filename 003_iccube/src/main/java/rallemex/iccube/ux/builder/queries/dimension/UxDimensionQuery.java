/*
 * Opens an existing dimension of a persistent builder schema for editing.
 * executeQueryForPersistentSchema reads the schema, looks up the dimension and its tabular data,
 * converts the dimension into a UI model and replies with it in edit mode plus a save action. The
 * dimension and tabular data are kept in fields so that attachUseCase can build a use case for the
 * same dimension and add a browse action for its data. While the dimension field is still null, no
 * use case is attached.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.queries.tabulardata.UxBrowseTabularDataQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import org.jetbrains.annotations.Nullable;

public class UxDimensionQuery extends UxSchemaBuilderQuery {

  private final UxBuilderDimensionUniqueName name;
  /**
   * Null until the schema read assigns it; attachUseCase checks it before doing anything.
   */
  @Nullable
  private IOlapBuilderDimensionDef dimension;
  /**
   * Filled in the same read as dimension and used only to build the browse action in
   * attachUseCase.
   */
  @Nullable
  private IOlapBuilderTabularDataDef dimensionTabularData;

  public UxDimensionQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderDimensionUniqueName name) {
    super(meta, requestId, schemaId);
    this.name = name;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    return service.readSchema(schemaId, -1,
        (lock, schema) -> {
          dimension = schema.getExistingDimension(lock, name);
          dimensionTabularData = schema.getTabularData(lock, dimension.getDataTableId());
          // The model type setup answers true only for the exact type "NAME_WRITE"; every other
          // type gets false.
          queryContext.setModelTypeSetupInfo(modelType -> "NAME_WRITE".equals(modelType));
          int revNumber = schema.getRevNumber();
          // The model is built from the schema's current revision number, so the save action acts
          // on the revision that was read.
          UxModel model = queryContext.convertToUxModel(revNumber, 1, lock, schema, dimension, true);
          UxAction save = UxSaveDimensionQueryMeta.createAction(queryContext, schemaId, name);
          return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
        });
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    if (dimension != null) {
      UxUseCase useCase = UxDimensionQueryMeta.createUseCase(queryContext, schemaId, null, UxBuilderDimensionUniqueName.create(dimension), dimension.withCreateHierarchy());
      // The browse action is added only when createUseCase returns a use case, but withUseCase is
      // called with its result even when that result is null.
      if (useCase != null) {
        useCase.addActions(UxBrowseTabularDataQueryMeta.createAction(queryContext, schemaId, dimensionTabularData));
      }
      reply.withUseCase(useCase);
    }
  }

}
