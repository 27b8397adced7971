/*
 * Re-reads the columns of one schema data table and saves the schema only when that refresh
 * reports a change. Inside a schema write, the query looks the table up and passes its data source
 * and table to UxRefreshTableHelper.refresh. The returned status decides both the save and the
 * shape of the reply.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.common.exception.CdError;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.queries.datatable.refresh.UxRefreshTableHelper;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

/**
 * Refresh datatable query
 * <p>
 * Used to refresh fields of schema datatable
 */
public class UxRefreshDataTableQuery extends UxSchemaBuilderQuery {
  @Nullable
  private final String                 info;
  /**
   * Supplied by the meta parser; used for the lookup and in the save and error messages.
   */
  private final UxBuilderTablePathName tableName;

  public UxRefreshDataTableQuery(
    UxQueryMeta meta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId, UxBuilderTablePathName tableName
  ) {
    super(meta, requestId, schemaId);

    this.info      = info;
    this.tableName = tableName;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

    return service.writeSchema(schemaId, -1, (lock, schema) -> {
      var table = schema.getDataTable(lock, tableName);
      // An unknown table gives a BUILDER_MODEL_NOT_FOUND error with the table's error info, and
      // nothing is saved.
      if(table == null) {
        return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "table", tableName.asErrorInfo()));
      }

      var status = UxRefreshTableHelper.refresh(queryContext, lock, schema, table.dataSource, table.table);
      // A null status, or one not marked as updated, skips saving and returns a bare success.
      if(status != null && status.isUpdated()) {
        service.saveSchemaDef(queryContext.getUserName(), lock, schema, "refresh table columns: "+tableName.asString());
        // Unless info is "table", the status also asks for a REFRESH continuation, while the reply
        // itself always carries RESULT. Example: with info null and updated columns, the reply
        // carries both.
        if(!"table".equals(info)) {
          status.withContinuation(UxActionContinuationKind.REFRESH);
        }

        return UxReply.actionSuccess(status, new UxActionContinuation(UxActionContinuationKind.RESULT));
      }

      return UxReply.actionSuccess();
    });
  }
}
