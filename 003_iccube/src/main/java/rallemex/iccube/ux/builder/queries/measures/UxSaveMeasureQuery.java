/*
 * Saves edits to a measure that already exists in a persistent schema, and renames it when the
 * name in the model differs from the one in the request. Inside the schema write callback the UI
 * model is converted to a server measure definition and its UUID is checked against the request's
 * measure. A rename calls renameMeasure and then updates the renamed measure; otherwise the
 * existing measure is updated in place. The schema is saved in both cases, and only a rename
 * returns a navigate continuation.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureReference;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxSaveMeasureQuery extends UxSchemaBuilderQuery {
	/**
	 * Unique name of the measure as the request knows it, before any rename; it supplies the UUID
	 * check and the old name.
	 */
	private final UxBuilderMeasureUniqueName measureName;
	/**
	 * Edited UI model; it must already be persistent.
	 */
	private final UxModel model;

	public UxSaveMeasureQuery(UxQueryMeta meta,
							  OlapRequestId requestId,
							  UxSchemaId schemaId,
							  UxBuilderMeasureUniqueName measureName,
							  UxModel model) {
		super(meta, requestId, schemaId);
		this.measureName = measureName;
		this.model = model;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
			throws UxBuilderSchemaServiceException {
		// The reverse of the add query: only a model that is already persistent may be saved here,
		// and any other model is rejected with BUILDER_MODEL_NOT_PERSISTENT.
		if (!model.isPersistent()) {
			throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_PERSISTENT));
		}
		UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
		return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) -> {
			UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
			IOlapBuilderMeasureDef measure = (IOlapBuilderMeasureDef) converter.convertToServerModel(queryContext, model);
			// Rejects the write when the converted measure's UUID differs from the UUID in
			// measureName, and reports both values. Nothing has been changed at that point.
			if (!measure.getUUID().equals(measureName.asUUID())) {
				throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_UUID_MISMATCH,
						measureName.asUUID(), measure.getUUID()));
			}
			UxActionContinuation continuation;
			String operation;
			// a changed name means a rename: navigate to the renamed measure afterwards
			if (!measureName.getMeasureName().equals(measure.getName())) {
				// renameMeasure returns a reference to the measure under its new name, and the
				// converted values are then copied onto that measure.
				UxBuilderMeasureReference existingMeasure = schema.renameMeasure(lock, measureName, measure.getName());
				converter.update(existingMeasure.measure, measure);
				// The target use case is built from the renamed measure's cube, group and measure,
				// so its URL carries the new name; prevName is null.
				continuation = new UxActionContinuation(
						UxActionContinuationKind.NAVIGATE,
						UxMeasureQueryMeta.createUseCase(queryContext,
								schemaId,
								null,
								UxBuilderMeasureUniqueName.create(existingMeasure.cube,
										existingMeasure.measureGroup,
										existingMeasure.measure)
						));
				// For example, renaming "Sales" to "Revenue" logs "rename/edit measure: " plus the
				// old unique name, then " into: Revenue".
				operation = "rename/edit measure: " + measureName.asString() + " into: " + measure.getName();
			} else {
				UxBuilderMeasureReference existingMeasure = schema.getExistingMeasure(lock, measureName);
				converter.update(existingMeasure.measure, measure);
				// An edit that keeps the name gives a null continuation, so the success reply asks
				// for no navigation.
				continuation = null;
				operation = "edit measure: " + measureName.asString();
			}
			// Saving comes after the update in both branches, so the stored definition includes
			// the edited values.
			service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);
			return UxReply.actionSuccess(continuation);
		});
	}
}
