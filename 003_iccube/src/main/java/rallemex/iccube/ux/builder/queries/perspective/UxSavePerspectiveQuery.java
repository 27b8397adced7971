/*
 * Saves a perspective edited in the UI into a persistent schema. Inside service.writeSchema, which
 * hands the callback a lock and the schema, the UI model is converted to a perspective definition.
 * That definition is then inserted (new model), renamed and updated (persistent model whose name
 * changed), or updated in place (persistent model, same name). The schema is then saved with a
 * text naming the operation, and the reply tells the client to navigate to the perspective or to
 * refresh.
 */
package rallemex.iccube.ux.builder.queries.perspective;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.def.IOlapBuilderPerspectiveDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSavePerspectiveQuery extends UxSchemaBuilderQuery {
	private final String perspectiveName;
	private final UxModel model;

	public UxSavePerspectiveQuery(
		final UxQueryMeta meta,
		final OlapRequestId requestId,
		final UxSchemaId schemaId,
		final String perspectiveName,
		final UxModel model) {
		super(meta, requestId, schemaId);

		this.perspectiveName = perspectiveName;
		this.model = model;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext)
		throws UxBuilderSchemaServiceException {
		final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

		// The model's revision number is passed along with the schema id. The lock given to the
		// callback is passed to every schema call below and to saveSchemaDef.
		return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) -> {
			queryContext.setModelTypeSetupInfo("NAME_WRITE"::equals);

			final UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
			// The cast requires the converter to return a perspective definition; any other type
			// fails with a ClassCastException.
			final IOlapBuilderPerspectiveDef perspective = (IOlapBuilderPerspectiveDef) converter.convertToServerModel(queryContext, model);

			final UxActionContinuation continuation;
			final String operation;
			if (model.isPersistent()) {
				// Compares the name sent with the request against the name in the converted model.
				// For example, "Sales" with a model named "Sales EU" takes the rename branch, and
				// the operation text becomes "rename/edit perspective: Sales into: Sales EU".
				if (!perspectiveName.equals(perspective.getName())) {
					final IOlapBuilderPerspectiveDef existingPerspective = schema.renamePerspective(lock, perspectiveName, perspective.getName());
					converter.update(existingPerspective, perspective);

					continuation =
						new UxActionContinuation(UxActionContinuationKind.NAVIGATE,
							UxPerspectiveQueryMeta.createUseCase(queryContext, schemaId, perspective.getName()));
					operation = "rename/edit perspective: " + perspectiveName + " into: " + perspective.getName();
				} else {
					final IOlapBuilderPerspectiveDef existingPerspective = schema.getPerspective(lock, perspective.getName());
					// Returning here leaves the callback before saveSchemaDef, so nothing is saved
					// when the perspective is missing.
					if (existingPerspective == null) {
						return UxReply.error(queryContext,
							CdError.create(
								UxErrorCode.BUILDER_MODEL_NOT_FOUND,
								"perspective",
								perspective.getName()));
					}

					converter.update(existingPerspective, perspective);

					continuation = new UxActionContinuation(UxActionContinuationKind.REFRESH);
					operation = "edit perspective: " + perspective.getName();
				}
			} else {
				// A non-persistent model is added as a new perspective, and the client navigates
				// to its use case, as after a rename.
				schema.insertPerspective(lock, perspective);

				continuation =
					new UxActionContinuation(UxActionContinuationKind.NAVIGATE,
						UxPerspectiveQueryMeta.createUseCase(queryContext, schemaId, perspective.getName()));
				operation = "add perspective: " + perspective.getName();
			}

			service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);

			return UxReply.actionSuccess(continuation);
		});
	}
}
