/*
 * Defines the schema-builder query type that shows one dimension, and builds the navigation use
 * case for it. A request's "name" parameter is parsed into a UxDimensionQuery for the schema.
 * createQueryUrl writes that same parameter back, so a URL built for a use case round-trips
 * through doParseQuery. createUseCase combines that URL with a translated caption, a parent link
 * to the semantic layer use case, navigation keys and, depending on the action setup, a list of
 * actions. Those actions come from the create, browse, duplicate and delete query metas of this
 * package and from the hierarchy-creation meta.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxExtraNavigationKeyId;
import rallemex.iccube.ux.builder.model.UxExtraNavigationNodeId;
import rallemex.iccube.ux.builder.queries.hierarchy.UxCreateHierarchyQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionSetup;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDimensionQueryMeta extends UxSchemaBuilderQueryMeta {

	/**
	 * Shared instance used by createUseCase for the action list, the URL and the use-case builder,
	 * so every dimension use case refers to this one meta.
	 */
	public static final UxDimensionQueryMeta Dimension = new UxDimensionQueryMeta();

	protected UxDimensionQueryMeta() {
		super(UxConsoleConstants.QueryName.Dimension);
	}

	@Nullable
	@Override
	public UxUrl helpUrl() {
		return UxUrlConstants.HELP_SCHEMA_SEMANTIC_LAYER;
	}

	@Override
	protected List<UxAction> doCreateActions(final UxQueryContext context, UxSchemaId schemaId) {
		// This meta contributes no dimension-specific actions here; createUseCase appends its own
		// after calling createActions.
		return UxArrays.asList(new UxAction[0]);
	}

	@Override
	protected UxQuery doParseQuery(final UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		// The dimension is read from the "name" parameter, the same key that createQueryUrl
		// writes.
		UxBuilderDimensionUniqueName name = params.getExistingDimensionNameParameter("name");
		return new UxDimensionQuery(this, params.getRequestId(), schemaId, name);
	}

	/**
	 * Extends the schema-level URL with the dimension as "name", in the form doParseQuery reads
	 * back.
	 */
	public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderDimensionUniqueName name) {
		return createQueryUrl(schemaId)
				.addParam("name", name.asUrlParam());
	}

	/**
	 * Convenience overload that requests the full action list (UxActionSetup.ALL).
	 */
	public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId, @Nullable UxBuilderDimensionUniqueName prevName, UxBuilderDimensionUniqueName name, boolean withCreateHierarchy) {
		return createUseCase(context, UxActionSetup.ALL, schemaId, prevName, name, withCreateHierarchy);
	}

	public static UxUseCase createUseCase(UxQueryContext context, UxActionSetup actionSetup, UxSchemaId schemaId, @Nullable UxBuilderDimensionUniqueName prevName, UxBuilderDimensionUniqueName name, boolean withCreateHierarchy) {
		// Stays null for any setup other than ALL and NAVIGATION_TREE, so in that case the builder
		// receives no action list.
		List<UxAction> actions = null;
		if (actionSetup == UxActionSetup.ALL) {
			// Starts from the list returned by createActions and appends to it, so that list has
			// to accept additions.
			actions = Dimension.createActions(context, schemaId);
			actions.add(UxCreateDimensionQueryMeta.createAction(context, schemaId, 2));
			// Only in the ALL setup does the hierarchy-creation action depend on the flag; with
			// withCreateHierarchy false the appended tail is create dimension, browse, duplicate,
			// delete.
			if (withCreateHierarchy) {
				actions.add(UxCreateHierarchyQueryMeta.createAction(context, schemaId, name, 8));
			}
			actions.add(UxDimensionBrowseQueryMeta.createAction(context, schemaId, name));
			actions.add(UxDuplicateDimensionQueryMeta.createAction(context, schemaId, name));
			actions.add(UxDeleteDimensionQueryMeta.createAction(context, schemaId, name));

		} else if (actionSetup == UxActionSetup.NAVIGATION_TREE) {
			actions = new ArrayList<>();
			actions.add(UxCreateHierarchyQueryMeta.createAction(context, schemaId, name, 2));
			actions.add(UxCreateDimensionQueryMeta.createAction(context, schemaId, 2));
			actions.add(UxDimensionBrowseQueryMeta.createAction(context, schemaId, name));
			actions.add(UxDuplicateDimensionQueryMeta.createAction(context, schemaId, name));
			actions.add(UxDeleteDimensionQueryMeta.createAction(context, schemaId, name));
		}

		UxBabylonService babylon = context.getUxBabylonService();
		UxUrl url = Dimension.createQueryUrl(schemaId, name);

		// The use case is keyed and captioned by the dimension's plain name, is attached under the
		// semantic layer, and carries a navigation key derived from the full unique name.
		UxUseCaseBuilder builder =
				new UxUseCaseBuilder(context, Dimension, schemaId)
						.withId(UxBuilderUseCaseName.Dimension, name.getDimensionName())
						.withExtraNavigationKeyId(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(name)))
						.withCaption(babylon.translate("dimensionUC", name.getDimensionName()))
						.withParentId(UxBuilderUseCaseName.SemanticLayer)
						.withUrl(url)
						.withActions(actions);

		// When the caller also knows a previous name, a second navigation key built from it is
		// added next to the current one; UxDuplicateDimensionQuery passes null, so its use cases
		// carry only the current key.
		if (prevName != null) {
			builder = builder
					.withExtraNavigationKeyId_(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(prevName)));
		}

		// The build flag is false only for UxActionSetup.NONE.
		return builder
				.build(actionSetup != UxActionSetup.NONE);
	}

}
