/*
 * Query bound to one schema id, whose reply carries the builder-wizard use case for that schema.
 */
package rallemex.iccube.ux.builder.queries.wizard;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxBuilderWizardQuery extends UxSchemaBuilderQuery {


	public UxBuilderWizardQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
		super(meta, requestId, schemaId);
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
		throw new RuntimeException("internal error: not implemented");
	}

	/**
	 * The use case is looked up by the BuilderWizard name together with the schema id inherited
	 * from the base query, so each schema gets its own wizard use case.
	 */
	@Override
	protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
		reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.BuilderWizard, schemaId));
	}

}
