/*
 * Holds the inputs for renaming one data table within a schema: the current table path, the
 * requested new table name and the optional info value. All three are fixed at construction by
 * UxRenameDataTableQueryMeta.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

/**
 * Rename datatable query
 * <p>
 * Execution is not implemented and always throws.
 */
public class UxRenameDataTableQuery extends UxSchemaBuilderQuery {
  @Nullable
  private final String                 info;
  private final UxBuilderTablePathName dataTableName;
  private final String                 newDataTableName;

  /**
   * dataTableName addresses the existing table by data source and table. newDataTableName is a
   * plain string that the action prefills with the table part only.
   */
  public UxRenameDataTableQuery(
    UxQueryMeta meta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId, UxBuilderTablePathName dataTableName, String newDataTableName
  ) {
    super(meta, requestId, schemaId);

    this.info             = info;
    this.dataTableName    = dataTableName;
    this.newDataTableName = newDataTableName;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    throw new RuntimeException();
  }
}
