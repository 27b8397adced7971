/*
 * Holds an optional schema name and MDX text for a request, but running it always throws a
 * RuntimeException with the message query not supported, so any caller reaching executeQuery must
 * expect that failure.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxEditRequestMdxQuery extends UxAdminQuery {

  @Nullable
  private final String schemaName;

  @Nullable
  private final String mdx;

  protected UxEditRequestMdxQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String schemaName, @Nullable String mdx) {
    super(meta, requestId);

    this.schemaName = schemaName;
    this.mdx = mdx;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    throw new RuntimeException("query not supported");
  }
}
