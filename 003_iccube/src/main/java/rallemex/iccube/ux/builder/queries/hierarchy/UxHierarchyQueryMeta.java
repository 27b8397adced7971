/*
 * Describes the hierarchy page of the schema builder. It parses a hierarchy query from the "name"
 * request parameter and builds the URL that carries that parameter back. The static createUseCase
 * assembles the page's navigation entry: it chooses the action list by action setup, then sets the
 * id, caption, parent, URL and navigation keys through a UxUseCaseBuilder. The shared Hierarchy
 * instance serves as the query meta for both the actions and the URL.
 */
package rallemex.iccube.ux.builder.queries.hierarchy;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.model.UxExtraNavigationKeyId;
import rallemex.iccube.ux.builder.model.UxExtraNavigationNodeId;
import rallemex.iccube.ux.builder.queries.dimension.UxDimensionBrowseQueryMeta;
import rallemex.iccube.ux.builder.queries.level.UxCreateLevelQueryMeta;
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

public class UxHierarchyQueryMeta extends UxSchemaBuilderQueryMeta {
  /**
   * Shared instance that createUseCase uses to build the base actions, the query URL and the
   * use-case builder.
   */
  public static final UxHierarchyQueryMeta Hierarchy = new UxHierarchyQueryMeta();

  // region Construction

  protected UxHierarchyQueryMeta() {
    super(UxConsoleConstants.QueryName.Hierarchy);
  }

  // endregion

  @Override
  @Nullable
  public UxUrl helpUrl() {
    return UxUrlConstants.HELP_SCHEMA_SEMANTIC_LAYER;
  }

  @Override
  protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
    // Contributes no actions of its own; the hierarchy page's actions are added in createUseCase.
    return UxArrays.asList();
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // Reads the hierarchy from the "name" parameter, the same key that createQueryUrl writes, so
    // the two must change together.
    UxBuilderHierarchyUniqueName name = params.getExistingHierarchyNameParameter("name");

    return new UxHierarchyQuery(this, params.getRequestId(), schemaId, name);
  }

  public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderHierarchyUniqueName name) {
    // Adds the name in its URL-parameter form, which doParseQuery reads back from "name".
    return createQueryUrl(schemaId).addParam("name", name.asUrlParam());
  }

  public static UxUseCase createUseCase(
    UxQueryContext context, UxSchemaId schemaId, @Nullable UxBuilderHierarchyUniqueName prevName, UxBuilderHierarchyUniqueName name, boolean withCreateLevel
  ) {
    // Convenience overload that requests the full action set.
    return createUseCase(context, UxActionSetup.ALL, schemaId, prevName, name, withCreateLevel);
  }

  public static UxUseCase createUseCase(
    UxQueryContext context, UxActionSetup actionSetup, UxSchemaId schemaId, @Nullable UxBuilderHierarchyUniqueName prevName, UxBuilderHierarchyUniqueName name,
    boolean withCreateLevel
  ) {
    // Stays null for any setup other than ALL or NAVIGATION_TREE, such as NONE, so the use case is
    // built without actions.
    List<UxAction> actions = null;
    if (actionSetup == UxActionSetup.ALL) {
      actions = Hierarchy.createActions(context, schemaId);

      // The dimension browse and create-hierarchy actions are only added when the name yields a
      // dimension unique name.
      final UxBuilderDimensionUniqueName dimensionUniqueName = name.getDimensionUniqueName();
      if (dimensionUniqueName != null) {
        actions.add(UxDimensionBrowseQueryMeta.createAction(context, schemaId, dimensionUniqueName));
        actions.add(UxCreateHierarchyQueryMeta.createAction(context, schemaId, dimensionUniqueName, 2));
      }
      // Create-level is optional; delete is always appended last, so with a dimension and
      // withCreateLevel the order is browse, create hierarchy, create level, delete.
      if (withCreateLevel)
        actions.add(UxCreateLevelQueryMeta.createAction(context, schemaId, name, 8));
      actions.add(UxDeleteHierarchyQueryMeta.createAction(context, schemaId, name));
    }
    else if (actionSetup == UxActionSetup.NAVIGATION_TREE) {
      // The navigation tree gets a fresh list with only the create-level and delete actions for
      // this hierarchy.
      actions = new ArrayList<>();

      actions.add(UxCreateLevelQueryMeta.createAction(context, schemaId, name, 2));
      actions.add(UxDeleteHierarchyQueryMeta.createAction(context, schemaId, name));
    }

    final UxBabylonService babylon = context.getUxBabylonService();
    final UxUrl url = Hierarchy.createQueryUrl(schemaId, name);
    UxUseCaseBuilder b = new UxUseCaseBuilder(context, Hierarchy, schemaId)
      .withId(UxBuilderUseCaseName.Hierarchy, name.getHierarchyName())
      .withExtraNavigationKeyId(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(name)))
      .withCaption(babylon.translate("hierarchyUC", name.getHierarchyName()))
      .withParentId(UxBuilderUseCaseName.SemanticLayer)
      .withUrl(url)
      .withActions(actions);

    // When a previous name is given, an extra navigation key built from it is passed through
    // withExtraNavigationKeyId_ as well as the key for the current name.
    if (prevName != null)
      b = b.withExtraNavigationKeyId_(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(prevName)));
    // The build flag is true for every setup except NONE.
    return b.build(actionSetup != UxActionSetup.NONE);
  }
}
