/*
 * Holds the parameters of a perspective rename request: the current name, the requested new name
 * and optional info text. The request id and schema id are kept by UxSchemaBuilderQuery.
 * UxRenamePerspectiveQueryMeta builds it from request parameters.
 */
package rallemex.iccube.ux.builder.queries.perspective;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxRenamePerspectiveQuery extends UxSchemaBuilderQuery {
	/**
	 * info may be null, as the annotation allows. The two names come from parameters that the meta
	 * reads with getExistingStringParameter.
	 */
	@Nullable
	private final String info;
	private final String perspectiveName;
	private final String newPerspectiveName;

	public UxRenamePerspectiveQuery(
		final UxQueryMeta meta,
		final OlapRequestId requestId,
		@Nullable final String info,
		final UxSchemaId schemaId,
		final String perspectiveName,
		final String newPerspectiveName) {
		super(meta, requestId, schemaId);

		this.info = info;
		this.perspectiveName = perspectiveName;
		this.newPerspectiveName = newPerspectiveName;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext)
		throws UxBuilderSchemaServiceException {
		throw new RuntimeException();
	}
}
