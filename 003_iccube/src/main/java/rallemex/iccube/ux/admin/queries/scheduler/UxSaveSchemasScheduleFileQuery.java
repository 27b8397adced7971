/*
 * Saves the whole schemas scheduler definition file. The content read at parse time is kept in the
 * query and handed to the inherited saveDefinitionFile with the SCHEMAS scheduler kind.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxAbstractSchedulerQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxSaveSchemasScheduleFileQuery extends UxAbstractSchedulerQuery
{
	/**
	 * Passed to saveDefinitionFile as it is, including null.
	 */
	private final @Nullable String fileContent;

	/**
	 * Only meta, request id and content are kept; filePath is not stored.
	 */
	protected UxSaveSchemasScheduleFileQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String filePath, @Nullable String fileContent)
	{
		super(meta, requestId);
		this.fileContent = fileContent;
	}

	@Override
	protected UxReply executeQuery(UxQueryContext queryContext)
	{
		// SCHEMAS selects the scheduler whose file is written, the same kind the other schema
		// schedule queries read from.
		return saveDefinitionFile(queryContext, IcCubeSchedulerKind.SCHEMAS, fileContent);
	}
}
