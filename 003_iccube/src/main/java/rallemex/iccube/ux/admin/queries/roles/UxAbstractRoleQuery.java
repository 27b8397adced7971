/*
 * Gates every role-related admin query on role support. executeQuery is final, so no subclass can
 * skip the check. When the context reports roles unavailable, it answers with a
 * ROLES_NOT_AVAILABLE error reply and never calls doExecuteQuery.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.common.exception.CdError;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

public abstract class UxAbstractRoleQuery extends UxAdminQuery {

    public UxAbstractRoleQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected final UxReply executeQuery(UxQueryContext queryContext) {
        if (!queryContext.isRolesAvailable()) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.ROLES_NOT_AVAILABLE));

        }
        return doExecuteQuery(queryContext);
    }

    /**
     * Called only after the roles-availability check has passed, so implementations need not
     * repeat it.
     */
    protected abstract UxReply doExecuteQuery(UxQueryContext queryContext);
}
