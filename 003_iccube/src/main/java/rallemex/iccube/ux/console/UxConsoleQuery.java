/*
 * Base for console queries; it adds nothing and passes the query metadata and request id on to
 * UxQuery.
 */
package rallemex.iccube.ux.console;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;

public abstract class UxConsoleQuery extends UxQuery {
  protected UxConsoleQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }
}
