/*
 * Console query that stands for an unrecognised request. It keeps the request's path info and,
 * when executed, returns an error reply carrying that path rather than doing any work.
 */
package rallemex.iccube.ux.console.queries.unknown;

import rallemex.common.exception.CdError;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.console.UxConsoleQuery;

import java.io.Serializable;

public class UxUnknownQuery extends UxConsoleQuery {
    private final String pathInfo;

    public UxUnknownQuery(UxQueryMeta meta, OlapRequestId requestId, String pathInfo) {
        super(meta, requestId);

        this.pathInfo = pathInfo;
    }

    /// ///////////////////////
    // Abstract Methods

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // The path is embedded in the message, so path info "/foo" gives "unknown query [/foo]"
        // under the ERROR_UNEXPECTED code.
        return UxReply.error(queryContext, CdError.create(UxErrorCode.ERROR_UNEXPECTED, new Serializable[]{"unknown query [" + pathInfo + "]"}));
    }
}
