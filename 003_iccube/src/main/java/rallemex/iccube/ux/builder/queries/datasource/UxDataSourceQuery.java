/*
 * Loads a data source from a schema through a read lock and returns it as an editable UX model. A
 * save action for the same data source comes with it. Editing hints are given to the model
 * conversion, and the data source's help URL is kept for the use case attached afterwards.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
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

import org.jetbrains.annotations.Nullable;

public class UxDataSourceQuery extends UxSchemaBuilderQuery {
  private final String name;
  /**
   * Null until executeQueryForPersistentSchema has run. attachUseCase reads it, so it passes null
   * if called before that.
   */
  @Nullable private String dataSourceHelpUrl;
  
  public UxDataSourceQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String name) {
    super(meta, requestId, schemaId);
    this.name = name;
  }

  @Override protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    return service.readSchema(schemaId, -1, (lock, schema) -> {
      IOlapBuilderDataSource<?> ds = getExistingDataSource(lock, schema);
      // The callback answers the model setup questions. NAME_WRITE is always true,
      // SHOW_DRIVER_TYPE_RO is true only for JDBC sources, and every other question gets false.
      queryContext.setModelTypeSetupInfo(question -> {
        if (question.equals("NAME_WRITE")) {
          return true;
        }
        if (question.equals("SHOW_DRIVER_TYPE_RO")) {
          return ds instanceof OlapBuilderJdbcDataSource;
        }
        return false;
      });
      dataSourceHelpUrl = ds.getHelpUrl();
      int revNumber = schema.getRevNumber();
      // The model is built with the schema's current revision number.
      UxModel model = queryContext.convertToUxModel(revNumber, lock, schema, ds, true);
      // The save action is keyed by the name of the loaded data source, not by the name passed to
      // the constructor.
      UxAction save = UxSaveDataSourceQueryMeta.createAction(queryContext, schemaId, ds.getName());
      return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
    });
  }
  
  private IOlapBuilderDataSource<?> getExistingDataSource(UxBuilderSchemaLock lock, UxBuilderSchema schema) {
    IOlapBuilderDataSource<?> ds = schema.getExistingDataSource(lock, name);
    // JDBC sources are swapped for the result of toUxEdition before use. The model and the help
    // URL are then both taken from that result.
    if (ds instanceof OlapBuilderJdbcDataSource jdbcDS) {
      return jdbcDS.toUxEdition();
    }
    return ds;
  }

  @Override protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // Depends on dataSourceHelpUrl having been set during execution.
    reply.withUseCase(UxDataSourceQueryMeta.createUseCase(queryContext, schemaId, name, dataSourceHelpUrl));
  }
  
}
