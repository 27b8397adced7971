/*
 * Runs the continuation step that follows a request's progress display. It asks UxRequestQueryMeta
 * for the use case describing the request with the stored uuid. When one exists, the reply carries
 * a NAVIGATE continuation to it; otherwise it is a plain success with no follow-up.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;

public class UxRequestProgressContinuationQuery extends UxAdminQuery {

    /**
     * Identifier of the request to navigate to, taken from the required "uuid" parameter.
     */
    private final String uuid;


    protected UxRequestProgressContinuationQuery(final UxQueryMeta meta, OlapRequestId requestId, final String uuid) {
        super(meta, requestId);
        this.uuid = uuid;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // No status object is passed here, only the uuid.
        UxUseCase uc = UxRequestQueryMeta.createUseCase(queryContext, uuid, null);
        // Without a use case there is nowhere to navigate, so the reply falls back to a bare
        // success.
        if (uc != null) {
            return UxReply.actionSuccess(null, new UxActionContinuation(UxActionContinuationKind.NAVIGATE, uc));
        }

        return UxReply.actionSuccess();
    }
}
