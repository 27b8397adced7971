/*
 * Admin query behind the MCP token-creation action. The meta parses an optional tokenTTL parameter
 * into this query, and executeQuery replies with an action success that carries a UxMCPServerToken
 * result.
 */
package rallemex.iccube.ux.admin.queries.runtime.mcp;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxMCPServerCreateTokenQuery extends UxAdminQuery {
  @Nullable
  private final String tokenTTL;

  protected UxMCPServerCreateTokenQuery(UxQueryMeta meta, OlapRequestId requestId, String tokenTTL) {
    super(meta, requestId);
    // A null or blank TTL is stored as null, so the field only ever holds a non-blank value or
    // nothing.
    this.tokenTTL = CdStringUtils.isNotNullAndNotBlank(tokenTTL) ? tokenTTL : null;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // The reply is an action success whose result object is a UxMCPServerToken.
    return UxReply.actionSuccess(
      new UxMCPServerToken("")
    );
  }

}
