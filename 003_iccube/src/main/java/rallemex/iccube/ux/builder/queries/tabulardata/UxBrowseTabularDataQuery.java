/*
 * Browses one tabular data item, table or view, picked by its uuid. The schema is read through
 * readSchemaClone rather than readSchema. Both the lookup and the browse run inside that callback
 * with the same lock, and UxTableBrowseQuery.browse builds the reply.
 */
package rallemex.iccube.ux.builder.queries.tabulardata;

import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTableBrowseQuery;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxBrowseTabularDataQuery extends UxSchemaBuilderQuery {
	private final String uuid;
	/**
	 * Passed through to the browse call; doParseQuery in UxBrowseTabularDataQueryMeta passes true.
	 */
	private final boolean convertValues;

	public UxBrowseTabularDataQuery(UxQueryMeta queryMeta, OlapRequestId requestId, UxSchemaId schemaId, String uuid, boolean convertValues) {
		super(queryMeta, requestId, schemaId);
		this.uuid = uuid;
		this.convertValues = convertValues;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
		final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

		return service.readSchemaClone(this.schemaId, -1, (lock, schema) -> {
			final IOlapBuilderTabularDataDef data = schema.getExistingTabularDataByUUID(lock, this.uuid);
			return UxTableBrowseQuery.browse(queryContext, lock, schema, this.schemaId, data, this.convertValues);
		});
	}
}
