/*
 * Deletes one named data table from a persistent schema under a write lock. It saves the schema
 * definition under the requesting user's name and replies with a plain action success.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteDataTableQuery extends UxSchemaBuilderQuery {
  private final UxBuilderTablePathName tableName;

  public UxDeleteDataTableQuery(
      UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderTablePathName tableName) {
    super(meta, requestId, schemaId);
    this.tableName = tableName;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
      throws UxBuilderSchemaServiceException {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    return service.writeSchema(schemaId, -1, (lock, schema) -> {
      // The table is removed before saving so the saved definition no longer contains it; both
      // calls use the same write lock.
      schema.deleteDataTable(lock, tableName);
      // The save message records the deleted table's name, for example "delete table: " followed
      // by its string form.
      service.saveSchemaDef(queryContext.getUserName(), lock, schema, "delete table: "+tableName.asString());
      return UxReply.actionSuccess();
    });
  }
}
