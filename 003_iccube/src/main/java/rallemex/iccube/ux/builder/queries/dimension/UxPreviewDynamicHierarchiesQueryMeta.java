/*
 * Parses preview requests for a dimension's dynamic hierarchies and builds the action that sends
 * them. The single "dimensionName" parameter written by createAction is the one doParseQuery
 * reads. The action requests a dockable result, matching the reply of
 * UxPreviewDynamicHierarchiesQuery, which names a dock.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.ux.UxActionContinuationKind;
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

public class UxPreviewDynamicHierarchiesQueryMeta extends UxSchemaBuilderQueryMeta {

	/**
	 * Shared instance passed to the action builder, so the action and the parser use the same
	 * query name.
	 */
	public static final UxPreviewDynamicHierarchiesQueryMeta PreviewDynamicHierarchies = new UxPreviewDynamicHierarchiesQueryMeta();

	protected UxPreviewDynamicHierarchiesQueryMeta() {
		super(UxConsoleConstants.QueryName.PreviewDynamicHierarchies);
	}

	@Override
	protected UxQuery doParseQuery(final UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		// The dimension arrives as a unique name, the same form createAction writes through
		// asUrlParam.
		UxBuilderDimensionUniqueName dimensionName = params.getExistingDimensionNameParameter("dimensionName");
		return new UxPreviewDynamicHierarchiesQuery(this, params.getRequestId(), schemaId, dimensionName);
	}

	/**
	 * Builds the preview action for one dimension, with the dimension prefilled from asUrlParam, a
	 * DOCKABLE_RESULT continuation and placement 1.
	 */
	@Nullable
	public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderDimensionUniqueName dimensionName) {

		UxBabylonService babylon = context.getUxBabylonService();
		return new UxActionBuilder(context, PreviewDynamicHierarchies, schemaId)
				.withParams(
						new UxField(babylon, "dimensionName", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(dimensionName.asUrlParam()))
				)
				.withContinuation(UxActionContinuationKind.DOCKABLE_RESULT)
				.withPlacement(1)
				.build();
	}

}
