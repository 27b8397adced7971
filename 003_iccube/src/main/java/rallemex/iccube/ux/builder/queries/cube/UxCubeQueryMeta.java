/*
 * Query meta for viewing a single cube. It parses the name parameter into UxCubeQuery, builds the
 * cube URL by adding that name to the schema query URL, and points help to the schema facts page.
 * Its main job is createUseCase, which assembles the cube's use case. That use case has an id and
 * translated caption derived from the cube name, Measures as its parent, navigation keys, and a
 * set of actions chosen by UxActionSetup. The single shared instance Cube is used by the static
 * helpers.
 */
package rallemex.iccube.ux.builder.queries.cube;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
import rallemex.iccube.ux.builder.model.UxExtraNavigationKeyId;
import rallemex.iccube.ux.builder.model.UxExtraNavigationNodeId;
import rallemex.iccube.ux.builder.queries.facts.create.UxCreateMeasureGroupQueryMeta;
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

public class UxCubeQueryMeta extends UxSchemaBuilderQueryMeta {
  public static final UxCubeQueryMeta Cube = new UxCubeQueryMeta();

  protected UxCubeQueryMeta() {
    super(UxConsoleConstants.QueryName.Cube);
  }

  @Override
  @Nullable
  public UxUrl helpUrl() {
    return UxUrlConstants.HELP_SCHEMA_FACTS;
  }

  @Override
  protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
    // Contributes no actions of its own; the cube-specific actions are appended in createUseCase.
    return UxArrays.asList();
  }

  @Override
  protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
    // Reads back, under the same key, the name parameter that createQueryUrl below writes.
    UxBuilderCubeUniqueName name = params.getExistingCubeNameParameter("name");
    return new UxCubeQuery(this, params.getRequestId(), schemaId, name);
  }

  public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderCubeUniqueName name) {
    return createQueryUrl(schemaId).addParam("name", name.asUrlParam());
  }

  @Nullable
  public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId, @Nullable UxBuilderCubeUniqueName prevName, UxBuilderCubeUniqueName name) {
    // This is the default overload, used by UxCubeQuery; ALL gives the full action list.
    return UxCubeQueryMeta.createUseCase(context, UxActionSetup.ALL, schemaId, prevName, name);
  }

  @Nullable
  public static UxUseCase createUseCase(UxQueryContext context, UxActionSetup actionSetup, UxSchemaId schemaId, @Nullable UxBuilderCubeUniqueName prevName, UxBuilderCubeUniqueName name) {
    // Stays null for any setup other than ALL or NAVIGATION_TREE, such as NONE, so in that case
    // the use case carries no actions.
    List<UxAction> actions = null;
    if (actionSetup == UxActionSetup.ALL) {
      // ALL starts from the meta's own action list and appends create measure group at placement
      // 8, create cube at placement 2, then delete cube.
      actions = Cube.createActions(context, schemaId);
      actions.add(UxCreateMeasureGroupQueryMeta.createAction(context, schemaId, name.getCubeName(), 8));
      actions.add(UxCreateCubeQueryMeta.createAction(context, schemaId, 2));
      actions.add(UxDeleteCubeQueryMeta.createAction(context, schemaId, name));
    } else if (actionSetup == UxActionSetup.NAVIGATION_TREE) {
      actions = new ArrayList<>();
      // The navigation tree gets the same three actions on a fresh list, but with the measure
      // group action at placement 2 instead of 8.
      actions.add(UxCreateMeasureGroupQueryMeta.createAction(context, schemaId, name.getCubeName(), 2));
      actions.add(UxCreateCubeQueryMeta.createAction(context, schemaId, 2));
      actions.add(UxDeleteCubeQueryMeta.createAction(context, schemaId, name));
    }

    UxBabylonService babylon = context.getUxBabylonService();
    // The URL carries the cube name, so following the use case reopens this cube.
    var url = Cube.createQueryUrl(schemaId, name);
    // The id combines the Cube use case name with the cube name, and the navigation key is derived
    // from the same name, so each cube name yields its own entry.
    var builder = new UxUseCaseBuilder(context, Cube, schemaId)
      .withId(UxBuilderUseCaseName.Cube, name.getCubeName())
      .withExtraNavigationKeyId(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(name)))
      .withCaption(babylon.translate("cubeUC", name.getCubeName()))
      .withParentId(UxBuilderUseCaseName.Measures)
      .withUrl(url)
      .withActions(actions);

    // When a previous name is given, a navigation key for that name is added as well, through the
    // underscore variant of the method.
    if (prevName != null) {
      builder = builder.withExtraNavigationKeyId_(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(prevName)));
    }

    // Passes true for ALL and NAVIGATION_TREE and false for NONE.
    return builder.build(actionSetup != UxActionSetup.NONE);
  }
}
