/*
 * Returns the statistics file of one schema as file content. The parent class builds the file
 * wrapper, and this class sends it through UxFileUtils under the query's name. It then attaches
 * the stats-file use case for the same schema name.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxFileUtils;
import rallemex.iccube.ux.admin.queries.utils.UxFileWrapper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxSchemaStatsFileQuery extends UxAbstractSchemaStatsFileQuery {
  protected UxSchemaStatsFileQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String schemaName) {
    super(meta, requestId, schemaName);
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // The parent builds the wrapper from the schema name given at parse time.
    UxFileWrapper wrapper = createFileWrapper(queryContext);
    return UxFileUtils.createFileContent(queryContext, meta.queryName(), wrapper);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // Rebuilds the use case from the schema name, so the reply carries the same actions and
    // caption that the link to this query had.
    reply.withUseCase(UxSchemaStatsFileQueryMeta.createUseCase(queryContext, schemaName));
  }
}
