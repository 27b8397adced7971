/*
 * Resolves a tabular data uuid to the use case that edits it and answers with a continuation that
 * navigates there. A data view goes to the data view use case, built from its id, name and help
 * URL. Anything else is looked up again as a data table by the same uuid and goes to the data
 * table use case. Both branches take the schema name from the schema id.
 */
package rallemex.iccube.ux.builder.queries.tabulardata;

import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderTableReference;
import rallemex.iccube.ux.builder.queries.datatable.UxDataTableQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.UxDataViewQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;

public class UxTabularDataQuery extends UxSchemaBuilderQuery {
	private final String uuid;

	public UxTabularDataQuery(UxQueryMeta queryMeta, OlapRequestId requestId, UxSchemaId schemaId, String uuid) {
		super(queryMeta, requestId, schemaId);
		this.uuid = uuid;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
		final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

		return service.readSchema(this.schemaId, -1, (lock, schema) -> {
			final IOlapBuilderTabularDataDef data = schema.getExistingTabularDataByUUID(lock, this.uuid);

			final UxUseCase continuation;
			// The pattern variable view is bound only when the item is a data view; any other
			// tabular data falls to the data table lookup by the same uuid.
			if (data instanceof IOlapBuilderDataViewDef view) {
				continuation = UxDataViewQueryMeta.createUseCase(queryContext, this.schemaId, this.schemaId.schemaName, view.getId(), view.getName(), view.getHelpUrl());
			} else {
				final UxBuilderTableReference table = schema.getExistingDataTableByUUID(lock, this.uuid);
				continuation = UxDataTableQueryMeta.createUseCase(queryContext, this.schemaId, this.schemaId.schemaName, table.table.getId(), table.uniqueName());
			}

			// The reply carries no payload, only a NAVIGATE_EXTERNAL continuation to the chosen
			// use case.
			return UxReply.actionSuccess(new UxActionContinuation(UxActionContinuationKind.NAVIGATE_EXTERNAL, continuation));
		});
	}
}
