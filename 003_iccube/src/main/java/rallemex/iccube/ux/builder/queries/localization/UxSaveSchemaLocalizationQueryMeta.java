/*
 * Describes the save-localization query and registers it under its console query name. It parses
 * the "model" request parameter into a UxSaveSchemaLocalizationQuery. It also builds the UI action
 * that sends that model, declared as a string field with an empty initial value and a null
 * continuation.
 */
package rallemex.iccube.ux.builder.queries.localization;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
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
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveSchemaLocalizationQueryMeta
		extends UxSchemaBuilderQueryMeta {
	/**
	 * Shared instance that createAction uses; the constructor is protected.
	 */
	public static final UxSaveSchemaLocalizationQueryMeta SaveSchemaLocalization = new UxSaveSchemaLocalizationQueryMeta();

	protected UxSaveSchemaLocalizationQueryMeta() {
		super(UxConsoleConstants.QueryName.SaveSchemaLocalization);
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params,
			UxSchemaId schemaId)
			throws UxQueryParserException {
		// Read under the same name as the field the action declares below.
		UxModel model = params.getExistingModelParameter("model");

		return new UxSaveSchemaLocalizationQuery(this, params.getRequestId(), schemaId, model);
	}

	@Nullable
	public static UxAction createAction(
			UxQueryContext context,
			UxSchemaId schemaId) {
		UxBabylonService babylon = context.getUxBabylonService();
		UxUseCase continuation = null;

		// The continuation passed here is always null, as assigned just above.
		return new UxActionBuilder(context, SaveSchemaLocalization, schemaId)
				.withParams(new UxField(babylon, "model",
						new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
						new UxFieldValue()))
				.withContinuation(continuation)
				.build();
	}

}
