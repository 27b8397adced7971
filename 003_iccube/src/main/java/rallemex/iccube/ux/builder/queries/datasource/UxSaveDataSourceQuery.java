/*
 * Saves an edited data source from a UI model into a persistent schema, and renames the stored
 * data source when the model carries a different name from the one the request targeted.
 * executeQueryForPersistentSchema first rejects a non-persistent model. It then does all its work
 * inside the writeSchema callback, which supplies the lock and the schema. In that callback the UI
 * model is converted to a server data source, its values are copied onto the stored one, and the
 * schema is saved with a short text naming the operation. A rename answers with a navigate
 * continuation to the new name, while a plain edit answers with no continuation.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSaveDataSourceQuery extends UxSchemaBuilderQuery {

  /**
   * Name the data source is stored under before this save; it is compared with the converted
   * model's name to tell a rename from a plain edit.
   */
  private final String dataSourceName;
  /**
   * Edited UI model; it supplies both the revision number given to writeSchema and the values
   * converted into the server data source.
   */
  private final UxModel model;

  public UxSaveDataSourceQuery(final UxQueryMeta queryMeta,
                               final OlapRequestId requestId,
                               final UxSchemaId schemaId,
                               final String dataSourceName,
                               final UxModel model) {
    super(queryMeta, requestId, schemaId);

    this.dataSourceName = dataSourceName;
    this.model = model;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    // Fails with BUILDER_MODEL_NOT_PERSISTENT before the schema service is asked for anything.
    if (!model.isPersistent()) {
      throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_PERSISTENT));
    }

    final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    // The model's revision number travels with the schema id, and whatever reply the lambda
    // returns becomes this method's reply.
    return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) -> {
      // Sets on the shared query context a predicate that matches only the string "NAME_WRITE"; it
      // is set before the converter is obtained and run.
      queryContext.setModelTypeSetupInfo("NAME_WRITE"::equals);

      // convert model
      final UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);

      // The cast expects the converter to yield an IOlapBuilderDataSource for this model; any
      // other result fails with ClassCastException.
      final IOlapBuilderDataSource dataSource = (IOlapBuilderDataSource) converter.convertToServerModel(queryContext, model);

      final UxActionContinuation continuation;
      final String operation;

      // rename datasource ?
      if (!dataSourceName.equals(dataSource.getName())) {
        // Example: with dataSourceName "sales" and a model named "sales2", the stored "sales" is
        // renamed to "sales2" under the lock, and the returned object then receives the converted
        // values.
        final IOlapBuilderDataSource existingDataSource = schema.renameDataSource(lock, dataSourceName, dataSource.getName());
        converter.update(existingDataSource, dataSource);

        // navigate to the renamed datasource
        continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE,
                                                UxDataSourceQueryMeta.createUseCase(queryContext, schemaId, dataSource.getName(), null));

        // Text recorded with the save, naming both the old and the new name.
        operation = "rename/edit datasource: " + dataSourceName + " into: " + dataSource.getName();
      }
      else {
        // same name: edit only
        final IOlapBuilderDataSource existingDataSource = schema.getExistingDataSource(lock, dataSource.getName());
        // Same update as in the rename branch, but applied to the data source looked up by its
        // unchanged name.
        converter.update(existingDataSource, dataSource);

        continuation = null;
        operation = "edit datasource: " + dataSource.getName();
      }

      // Runs in both branches only after the update, under the same lock, and records the user
      // name and operation text.
      service.saveSchemaDef(queryContext.getUserName(),
                            lock,
                            schema,
                            operation);

      return UxReply.actionSuccess(continuation);
    });
  }

}
