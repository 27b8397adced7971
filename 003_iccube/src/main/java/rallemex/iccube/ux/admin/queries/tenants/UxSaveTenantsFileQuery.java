/*
 * Query built by UxSaveTenantsFileQueryMeta for saving tenants file content. Its execution answers
 * every request with a FILE_IO_ERROR that carries a not-supported message.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.common.exception.CdError;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxSaveTenantsFileQuery extends UxAbstractTenantQuery {

    @Nullable
    private final String fileContent;

    protected UxSaveTenantsFileQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String fileContent) {
        super(meta, requestId);
        this.fileContent = fileContent;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        return UxReply.error(queryContext, CdError.create(UxErrorCode.FILE_IO_ERROR, "no supported yet"));
    }
}
