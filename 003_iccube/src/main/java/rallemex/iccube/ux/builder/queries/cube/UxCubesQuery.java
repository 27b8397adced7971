/*
 * Query for the list of cubes of a schema. It is created by UxCubesQueryMeta with the table
 * options taken from the request.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTableOptions;

import org.jetbrains.annotations.Nullable;

public class UxCubesQuery extends UxSchemaBuilderQuery {
  /**
   * May be null, exactly as parsed from the request.
   */
  @Nullable
  private final UxTableOptions tableOptions;

  /**
   * Takes the table options before the schema id, unlike the other cube queries in this package.
   */
  public UxCubesQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions, UxSchemaId schemaId) {
    super(meta, requestId, schemaId);

    this.tableOptions = tableOptions;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
      throws UxBuilderSchemaServiceException {
    throw new RuntimeException("internal error");
  }
}
