/*
 * Describes the duplicate-dimension request and the action that offers it. doParseQuery reads the
 * info marker, the source dimension's unique name and the new name, and builds a
 * UxDuplicateDimensionQuery. createAction emits those same two parameter names, prefilled for one
 * dimension.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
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

public class UxDuplicateDimensionQueryMeta extends UxSchemaBuilderQueryMeta {

	/**
	 * Shared instance passed to the action builder, so the action and the parser use the same
	 * query name.
	 */
	public static final UxDuplicateDimensionQueryMeta DuplicateDimension = new UxDuplicateDimensionQueryMeta();

	protected UxDuplicateDimensionQueryMeta() {
		super(UxConsoleConstants.QueryName.DuplicateDimension);
	}

	@Override
	protected UxQuery doParseQuery(final UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		String info = params.getInfoParameter();
		// Unlike the rename request, the source is parsed as a dimension unique name rather than a
		// plain string.
		UxBuilderDimensionUniqueName dimensionNameName = params.getExistingDimensionNameParameter("dimensionName");
		// Required string; the query treats it as a starting point and may add a suffix to keep it
		// unique.
		String newDimensionName = params.getExistingStringParameter("newDimensionName");
		return new UxDuplicateDimensionQuery(this, params.getRequestId(), info, schemaId, dimensionNameName, newDimensionName);
	}

	/**
	 * The new name is prefilled with the source's plain name, so an unchanged submit asks for a
	 * name already in use; for a dimension "Product" the query then settles on "Product 1".
	 */
	@Nullable
	public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderDimensionUniqueName name) {

		UxBabylonService babylon = context.getUxBabylonService();
		return new UxActionBuilder(context, DuplicateDimension, schemaId)
				.withParams(
						new UxField(babylon, "dimensionName", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(name.asUrlParam())),
						new UxField(babylon, "newDimensionName", new UxFieldMeta(UxFieldTypes.STRING, true, false, true), new UxFieldValue(name.getDimensionName()))
				)
				.build();
	}

}
