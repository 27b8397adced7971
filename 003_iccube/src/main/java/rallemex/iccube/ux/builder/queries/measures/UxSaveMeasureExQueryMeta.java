/*
 * Provides the meta for the add-measure query through the shared SaveMeasureEx instance.
 * doParseQuery reads an existing measure group name and a model from the request and passes them
 * to UxSaveMeasureExQuery. createAction builds the client action with two string fields under
 * those same keys, so the fields the action sends are the ones the parser expects.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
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

public class UxSaveMeasureExQueryMeta extends UxSchemaBuilderQueryMeta {
	public static final UxSaveMeasureExQueryMeta SaveMeasureEx = new UxSaveMeasureExQueryMeta();

	protected UxSaveMeasureExQueryMeta() {
		super(UxConsoleConstants.QueryName.SaveMeasureEx);
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		// Both parameters are read with the getExisting variants, and the query is only built once
		// both are read.
		UxBuilderMeasureGroupUniqueName measureGroupName = params.getExistingMeasureGroupNameParameter("measureGroupName");
		UxModel model = params.getExistingModelParameter("model");
		return new UxSaveMeasureExQuery(this,
				params.getRequestId(),
				schemaId,
				measureGroupName,
				model);
	}

	/**
	 * The measureGroupName field is prefilled with the group name in URL parameter form. The model
	 * field is created with an empty UxFieldValue, so the action carries no model of its own. Both
	 * fields share the same UxFieldMeta settings.
	 */
	public static @Nullable UxAction createAction(UxQueryContext context,
												  UxSchemaId schemaId,
												  UxBuilderMeasureGroupUniqueName measureGroupName) {
		UxBabylonService babylon = context.getUxBabylonService();
		return new UxActionBuilder(context, SaveMeasureEx, schemaId)
				.withParams(
						new UxField(babylon, "measureGroupName",
								new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
								new UxFieldValue(measureGroupName.asUrlParam())),
						new UxField(babylon, "model",
								new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
								new UxFieldValue())
				).build();
	}
}
