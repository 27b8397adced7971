/*
 * Prepares the form for creating a new alert. executeQuery reads the current revision of the
 * ALERTS scheduler and builds an alert definition set up for an empty model. It converts that
 * definition to a UX model tagged with the revision, and returns it with a save action bound to
 * the new alert's uuid. The reply is attached to the CreateAlert use case.
 */
package rallemex.iccube.ux.admin.queries.alerts;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerAlertJobDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxCreateAlertQuery extends UxAbstractSchedulerQuery {

	protected UxCreateAlertQuery(UxQueryMeta meta, OlapRequestId requestId) {
		super(meta, requestId);
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {

		IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.ALERTS);

		// Tags the model with the revision current when the form opens. The model and the save
		// action carry the same alert uuid.
		final int revNumber = scheduler.getCurrentRevNumber(queryContext.asRuntimeContext());

		IcCubeSchedulerAlertJobDefinition alert = new IcCubeSchedulerAlertJobDefinition().setupForEmptyModel();
		// The uuid is read from the new definition so that the save action refers to this same
		// alert.
		String alertUUID = alert.getUuid();

		UxModel model = queryContext.convertToUxModel(revNumber, alert);

		// The save action is bound to the same uuid as the returned model, so saving targets the
		// definition shown in the form.
		UxAction save = UxSaveAlertQueryMeta.createAction(queryContext, true, alertUUID);

		return UxReply.success(new UxModelReplyPayload(model, save));
	}

	@Override
	protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
		reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.CreateAlert));
	}

}
