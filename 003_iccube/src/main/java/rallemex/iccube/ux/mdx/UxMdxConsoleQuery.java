/*
 * Common base for MDX console queries; it only forwards the meta and request id to UxQuery.
 */
package rallemex.iccube.ux.mdx;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;

public abstract class UxMdxConsoleQuery extends UxQuery {
    protected UxMdxConsoleQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }
}
