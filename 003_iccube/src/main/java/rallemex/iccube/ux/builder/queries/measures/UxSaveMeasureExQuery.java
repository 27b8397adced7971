/*
 * Adds a new measure to an existing measure group of a persistent schema. The model must not be
 * persistent yet. Inside the schema write callback it converts the UI model into a server measure
 * definition, rejects a name already defined in the target group, adds the measure and saves the
 * schema with a log message. The reply tells the client to navigate to the new measure's use case,
 * which is built without actions.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupReference;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.action.UxActionSetup;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;

public class UxSaveMeasureExQuery extends UxSchemaBuilderQuery {
	/**
	 * Unique name of the measure group that gets the new measure, taken from the request's
	 * "measureGroupName" parameter.
	 */
	private final UxBuilderMeasureGroupUniqueName measureGroupName;
	/**
	 * UI model of the measure to add, taken from the request's "model" parameter.
	 */
	private final UxModel model;

	public UxSaveMeasureExQuery(UxQueryMeta meta,
								OlapRequestId requestId,
								UxSchemaId schemaId,
								UxBuilderMeasureGroupUniqueName measureGroupName,
								UxModel model) {
		super(meta, requestId, schemaId);
		this.measureGroupName = measureGroupName;
		this.model = model;
	}

	@Override
	protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext)
			throws UxBuilderSchemaServiceException {
		// only a new (not yet persisted) measure can be added
		if (model.isPersistent()) {
			throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_PERSISTENT));
		}
		UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
		// The model's revision number goes to writeSchema along with the schema id. All reads and
		// changes of the schema happen in this callback, using the lock it receives.
		return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) -> {
			UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
			// The converter chosen for this model must produce a measure definition; any other
			// server model type fails the cast.
			IOlapBuilderMeasureDef measure = (IOlapBuilderMeasureDef) converter.convertToServerModel(queryContext, model);
			UxBuilderMeasureGroupReference existingMeasureGroup = schema.getExistingMeasureGroup(lock, measureGroupName);
			// The duplicate check runs before anything is changed, so a clash throws
			// CUBE_MEASURE_NAME_DUPLICATED with the name and the schema is never saved.
			if (existingMeasureGroup.measureGroup.getDefinedMeasure(measure.getName())!=null) {
				throw new OlapBuilderErrorException(OlapBuilderErrorCode.CUBE_MEASURE_NAME_DUPLICATED, measure.getName());
			}
			existingMeasureGroup.measureGroup.addOrUpdateMeasureForUx(measure);
			// Built after the add, from the group's cube, the group and the new measure, so it
			// names the measure where it now lives.
			UxBuilderMeasureUniqueName measureName = UxBuilderMeasureUniqueName
					.create(existingMeasureGroup.cube, existingMeasureGroup.measureGroup, measure);
			// The log text reads "add measure: " followed by the new unique name in string form.
			service.saveSchemaDef(queryContext.getUserName(), lock, schema, "add measure: " + measureName.asString());
			// NONE and a null prevName give a use case without actions, used only as the
			// navigation target.
			UxUseCase measureUC = UxMeasureQueryMeta.createUseCase(queryContext,
					UxActionSetup.NONE,
					schemaId,
					null,
					measureName);
			return UxReply.actionSuccess(new UxActionContinuation(UxActionContinuationKind.NAVIGATE, measureUC));
		});
	}
}
