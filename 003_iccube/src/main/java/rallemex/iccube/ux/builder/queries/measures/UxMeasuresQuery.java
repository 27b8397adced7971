/*
 * Answers the Measures listing query for a persistent schema with a builder home page instead of
 * data. The reply holds two synopsis entries, create cube and create measure group, and each has a
 * translated title, a translated synopsis and its action. attachUseCase then links the reply to
 * the schema's Measures use case, which is the parent of every single-measure use case.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.cube.UxCreateCubeQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.create.UxCreateMeasureGroupQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxHomeEntry;
import rallemex.iccube.ux.common.reply.UxHomeReplyPayload;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.Arrays;

public class UxMeasuresQuery extends UxSchemaBuilderQuery {
	public UxMeasuresQuery(UxQueryMeta meta,
						   OlapRequestId requestId,
						   UxSchemaId schemaId) {
		super(meta, requestId, schemaId);
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
			throws UxBuilderSchemaServiceException {
		UxBabylonService babylon = queryContext.getUxBabylonService();
		// Entries appear in list order: the create-cube entry first, then the create-measure-group
		// entry. Titles and synopses use the same key with a ".synopsis" suffix. The
		// create-measure-group action gets null as its third argument.
		UxHomeReplyPayload payload = new UxHomeReplyPayload(UxAppType.builder, Arrays.asList(
				UxHomeEntry.synopsis(babylon.translate("schemaDef_createCube"),
						babylon.translate("schemaDef_createCube.synopsis"),
						UxCreateCubeQueryMeta.createAction(queryContext, schemaId, 1)
				),
				UxHomeEntry.synopsis(babylon.translate("schemaDef_createMeasures"),
						babylon.translate("schemaDef_createMeasures.synopsis"),
						UxCreateMeasureGroupQueryMeta.createAction(queryContext, schemaId, null, 1)
				)
		));
		// The payload is returned as a plain success reply, with no continuation.
		return UxReply.success(payload);
	}

	@Override
	protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
		// The use case is looked up by the Measures name and this query's schemaId, not built
		// here.
		reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.Measures, schemaId));
	}
}
