/*
 * Parses rename-dimension requests and builds the action that offers them. doParseQuery reads the
 * info marker and two required string parameters, "dimensionName" and "newDimensionName", and
 * passes them unchanged to UxRenameDimensionQuery. createAction writes those same two keys.
 */
package rallemex.iccube.ux.builder.queries.dimension;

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

public class UxRenameDimensionQueryMeta extends UxSchemaBuilderQueryMeta {

	/**
	 * Shared instance passed to the action builder, so the action's query name matches this
	 * parser.
	 */
	public static final UxRenameDimensionQueryMeta RenameDimension = new UxRenameDimensionQueryMeta();

	protected UxRenameDimensionQueryMeta() {
		super(UxConsoleConstants.QueryName.RenameDimension);
	}

	@Override
	protected UxQuery doParseQuery(final UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		String info = params.getInfoParameter();
		// Both names are read as plain strings, so no dimension unique-name form is parsed here,
		// unlike in the duplicate request.
		String dimensionNameName = params.getExistingStringParameter("dimensionName");
		String newDimensionName = params.getExistingStringParameter("newDimensionName");
		return new UxRenameDimensionQuery(this, params.getRequestId(), info, schemaId, dimensionNameName, newDimensionName);
	}

	/**
	 * Both fields are prefilled with the same given name: for "Time" the action starts with
	 * dimensionName "Time" and newDimensionName "Time".
	 */
	@Nullable
	public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String name) {

		UxBabylonService babylon = context.getUxBabylonService();
		return new UxActionBuilder(context, RenameDimension, schemaId)
				.withParams(
						new UxField(babylon, "dimensionName", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(name)),
						new UxField(babylon, "newDimensionName", new UxFieldMeta(UxFieldTypes.STRING, true, false, true), new UxFieldValue(name))
				)
				.build();
	}

}
