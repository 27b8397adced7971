/*
 * Parses and offers the rename-perspective request. doParseQuery reads the info parameter plus the
 * perspectiveName and newPerspectiveName parameters and builds a UxRenamePerspectiveQuery.
 * createAction builds the matching client action, whose two fields carry those same parameter
 * names, so the names in both methods must stay in step. RenamePerspective is the shared instance.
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
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRenamePerspectiveQueryMeta extends UxSchemaBuilderQueryMeta {
	public static final UxRenamePerspectiveQueryMeta RenamePerspective = new UxRenamePerspectiveQueryMeta();

	protected UxRenamePerspectiveQueryMeta() {
		super(UxConsoleConstants.QueryName.RenamePerspective);
	}

	@Override
	protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
		final String info = params.getInfoParameter();
		final String perspectiveName = params.getExistingStringParameter("perspectiveName");
		final String newPerspectiveName = params.getExistingStringParameter("newPerspectiveName");

		// info is passed through unchanged and may be null.
		return new UxRenamePerspectiveQuery(this, params.getRequestId(), info, schemaId, perspectiveName, newPerspectiveName);
	}

	@Nullable
	public static UxAction createAction(final UxQueryContext context, final UxSchemaId schemaId, final String name) {
		final UxBabylonService babylon = context.getUxBabylonService();

		return new UxActionBuilder(context, RenamePerspective, schemaId)
			.withParams(new UxField(
						babylon,
						"perspectiveName",
						new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
						new UxFieldValue(name)),
					new UxField(
						babylon,
						"newPerspectiveName",
						new UxFieldMeta(UxFieldTypes.STRING, true, false, true),
						new UxFieldValue(name)))
			.build();
	}
}
