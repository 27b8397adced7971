/*
 * Provides the meta for the edit-measure query through the shared SaveMeasure instance.
 * doParseQuery reads an existing measure unique name and a model and passes them to
 * UxSaveMeasureQuery. createAction builds the matching client action with "measureName" and
 * "model" string fields, so the keys it sends are the ones the parser reads back.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureUniqueName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveMeasureQueryMeta extends UxSchemaBuilderQueryMeta {
	public static final UxSaveMeasureQueryMeta SaveMeasure = new UxSaveMeasureQueryMeta();

	protected UxSaveMeasureQueryMeta() {
		super(UxConsoleConstants.QueryName.SaveMeasure);
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		// The measure name comes from "measureName", unlike the single-measure view query, which
		// reads "name".
		UxBuilderMeasureUniqueName measureName = params.getExistingMeasureNameParameter("measureName");
		UxModel model = params.getExistingModelParameter("model");
		return new UxSaveMeasureQuery(this,
				params.getRequestId(),
				schemaId,
				measureName,
				model);
	}

	/**
	 * The measureName field is prefilled with the measure's unique name in URL parameter form. The
	 * model field starts with an empty UxFieldValue. Both fields are strings and use the same
	 * UxFieldMeta flags.
	 */
	public static @Nullable UxAction createAction(UxQueryContext context,
												  UxSchemaId schemaId,
												  UxBuilderMeasureUniqueName measureName) {
		UxBabylonService babylon = context.getUxBabylonService();
		return new UxActionBuilder(context, SaveMeasure, schemaId)
				.withParams(
						new UxField(babylon, "measureName",
								new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
								new UxFieldValue(measureName.asUrlParam())),
						new UxField(babylon, "model",
								new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
								new UxFieldValue())
				).build();
	}
}
