/*
 * Holds the parameters of a rename-dimension request as parsed by UxRenameDimensionQueryMeta: an
 * optional info marker, the current dimension name and the requested new name. All three are plain
 * strings, kept next to the schema id stored by the base query.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxRenameDimensionQuery extends UxSchemaBuilderQuery {

	/**
	 * Nullable, since it comes straight from the request's info parameter.
	 */
	@Nullable
	private final String info;
	/**
	 * Current name as a plain string, not a dimension unique name.
	 */
	private final String dimensionName;
	private final String newDimensionName;

	public UxRenameDimensionQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId, final String dimensionName, final String newDimensionName) {
		super(meta, requestId, schemaId);
		this.info = info;
		this.dimensionName = dimensionName;
		this.newDimensionName = newDimensionName;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
		throw new RuntimeException();
	}
}
