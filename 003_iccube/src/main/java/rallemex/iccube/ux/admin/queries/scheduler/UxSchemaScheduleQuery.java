/*
 * Loads one schema schedule job by uuid and replies with it as a model plus a save action.
 * executeQuery fills jobDefinition and requestUuid. attachUseCase then reads them to give the use
 * case the job description and a link to the job's latest request. When the uuid is blank or
 * unknown, both fields stay null, and the use case has no name and no request link.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.runtime.IcCubeScheduler;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJob;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxSchemaScheduleQuery extends UxAbstractSchedulerQuery
{
	/**
	 * Comes straight from the "uuid" request parameter and may be null or blank.
	 */
	private @Nullable String uuid;
	/**
	 * Set by executeQuery; it stays null when the job is not found.
	 */
	private @Nullable IcCubeSchedulerJobDefinition jobDefinition;
	/**
	 * The latest request uuid of the scheduled job, kept for attachUseCase.
	 */
	private @Nullable String requestUuid;

	protected UxSchemaScheduleQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid)
	{
		super(meta, requestId);
		this.uuid = uuid;
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext)
	{
		// A null, empty or blank uuid skips the lookup and ends in the error with an empty
		// argument below.
		if (uuid != null && !CdStringUtils.isNullOrBlank(uuid))
		{
			OlapRuntimeContext rContext = queryContext.asRuntimeContext();
			IcCubeScheduler scheduler = queryContext.getScheduler(IcCubeSchedulerKind.SCHEMAS);
			// The revision number is read before the definition and is handed to convertToUxModel
			// along with it.
			int revNumber = scheduler.getCurrentRevNumber(rContext);
			this.jobDefinition = scheduler.getScheduleJobDefinition(rContext, uuid);
			if (this.jobDefinition == null)
			{
				// An unknown uuid gives SCHEMA_SCHEDULE_UNKNOWN, with the uuid as the error
				// argument.
				return UxReply.error(queryContext, CdError.create(UxErrorCode.SCHEMA_SCHEDULE_UNKNOWN, uuid));
			}
			String loadSchemaUUID = this.uuid;
			// Wraps the scheduler's runtime job state for this uuid; its latest request uuid is
			// kept for the use case.
			UxScheduledJob job = UxScheduledJob.create(queryContext, scheduler.getScheduledJob(rContext, loadSchemaUUID));
			this.requestUuid = job.getLatestRequestUUID();
			// The job state is copied into the definition before conversion, so the model built
			// next includes it.
			this.jobDefinition.setScheduledInfo(job);
			UxModel model = queryContext.convertToUxModel(revNumber, this.jobDefinition);
			// navigateTo is false, so saving from this page has no navigation continuation.
			UxAction save = UxSaveSchemaScheduleQueryMeta.createAction(queryContext, false, loadSchemaUUID);
			return UxReply.success(new UxModelReplyPayload(model, save));
		}
		return UxReply.error(queryContext, CdError.create(UxErrorCode.SCHEMA_SCHEDULE_UNKNOWN, ""));
	}

	@Override
	protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply)
	{
		// Uses the job description as the name when the job was found; otherwise the name is null.
		reply.withUseCase(UxSchemaScheduleQueryMeta.createUseCase(queryContext, uuid, (jobDefinition != null ? jobDefinition.getDescription() : null), requestUuid));
	}
}
