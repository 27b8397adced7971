/*
 * Returns the schemas scheduler definition file through the inherited getDefinitionFile with the
 * SCHEMAS kind. The reply carries the file page's use case, built by
 * UxSchemasScheduleFileQueryMeta.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSchemasScheduleFileQuery extends UxAbstractSchedulerQuery
{
	protected UxSchemasScheduleFileQuery(UxQueryMeta meta, OlapRequestId requestId)
	{
		super(meta, requestId);
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext)
	{
		// No parameter other than the request id is needed; the SCHEMAS kind alone picks the file.
		return getDefinitionFile(queryContext, IcCubeSchedulerKind.SCHEMAS);
	}

	@Override
	protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply)
	{
		// Uses the same use case that UxSchemasScheduleFileQueryMeta.createAction attaches to its
		// action.
		reply.withUseCase(UxSchemasScheduleFileQueryMeta.createUseCase(queryContext));
	}
}
