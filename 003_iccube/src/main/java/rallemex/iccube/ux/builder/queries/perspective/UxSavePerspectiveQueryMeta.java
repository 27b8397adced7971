/*
 * Parses and offers the save-perspective request. doParseQuery reads a perspectiveName string and
 * a model parameter and builds a UxSavePerspectiveQuery. createAction builds the client action
 * with fields of those same names, so the two methods must use matching names. SavePerspective is
 * the shared instance.
 */
package rallemex.iccube.ux.builder.queries.perspective;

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
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSavePerspectiveQueryMeta extends UxSchemaBuilderQueryMeta {
	public static final UxSavePerspectiveQueryMeta SavePerspective = new UxSavePerspectiveQueryMeta();

	protected UxSavePerspectiveQueryMeta() {
		super(UxConsoleConstants.QueryName.SavePerspective);
	}

	@Override
	protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
		final String perspectiveName = params.getExistingStringParameter("perspectiveName");
		// Unlike the name, the model is read with getExistingModelParameter. createAction gives
		// this field no starting value.
		final UxModel model = params.getExistingModelParameter("model");

		return new UxSavePerspectiveQuery(this, params.getRequestId(), schemaId, perspectiveName, model);
	}

	@Nullable
	public static UxAction createAction(final UxQueryContext context, final UxSchemaId schemaId, final String perspectiveName) {
		final UxBabylonService babylon = context.getUxBabylonService();

		return new UxActionBuilder(context, SavePerspective, schemaId)
			.withParams(new UxField(
					babylon,
					"perspectiveName",
					new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
					new UxFieldValue(perspectiveName)),
				new UxField(
					babylon,
					"model",
					new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
					new UxFieldValue()))
			.build();
	}
}
