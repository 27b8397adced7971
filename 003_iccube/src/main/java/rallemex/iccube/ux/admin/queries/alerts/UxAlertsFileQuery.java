/*
 * Serves the alerts scheduler definition file. executeQuery delegates to the shared scheduler
 * query base with the ALERTS kind. The reply is tagged with the use case built by
 * UxAlertsFileQueryMeta, so the page shows the same id and actions as the action that opened it.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxAlertsFileQuery extends UxAbstractSchedulerQuery {

	protected UxAlertsFileQuery(UxQueryMeta meta, OlapRequestId requestId) {
		super(meta, requestId);
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {

		// The ALERTS kind selects the alerts scheduler's definition file rather than another
		// scheduler's file.
		return getDefinitionFile(queryContext, IcCubeSchedulerKind.ALERTS);
	}

	@Override
	protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
		// Uses the same builder that UxAlertsFileQueryMeta.createAction uses, so the reply and the
		// action that opened it carry the same use case.
		reply.withUseCase(UxAlertsFileQueryMeta.createUseCase(queryContext));
	}

}
