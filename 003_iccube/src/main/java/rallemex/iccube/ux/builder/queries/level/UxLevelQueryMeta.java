/*
 * Describes the level query and builds the use case that leads to a level's page. createUseCase
 * picks the actions by UxActionSetup. ALL gives the base actions plus dimension browse, create
 * level, move up, move down and delete. NAVIGATION_TREE gives only move up, move down and delete,
 * and any other setup leaves the action list null. The use case id and caption come from the level
 * name, and the use case hangs under the semantic layer.
 */
package rallemex.iccube.ux.builder.queries.level;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderHierarchyUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderLevelUniqueName;
import rallemex.iccube.ux.builder.model.UxExtraNavigationKeyId;
import rallemex.iccube.ux.builder.model.UxExtraNavigationNodeId;
import rallemex.iccube.ux.builder.queries.dimension.UxDimensionBrowseQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionSetup;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxLevelQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance used by both createUseCase overloads for the actions, the URL and the
     * builder.
     */
    public static final UxLevelQueryMeta Level = new UxLevelQueryMeta();

    protected UxLevelQueryMeta() {
        super(UxConsoleConstants.QueryName.Level);
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // Returns an empty list, so this meta contributes no base actions; createUseCase appends
        // the level actions itself.
        return UxArrays.asList(new UxAction[0]);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        UxBuilderLevelUniqueName name = params.getExistingLevelNameParameter("name");
        return new UxLevelQuery(this, params.getRequestId(), schemaId, name);
    }

    public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderLevelUniqueName name) {
        return createQueryUrl(schemaId).addParam("name", name.asUrlParam());
    }

    @Nullable
    public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId, UxBuilderLevelUniqueName name) {
        // Defaults to the full ALL action setup.
        return createUseCase(context, UxActionSetup.ALL, schemaId, name);
    }

    @Nullable
    public static UxUseCase createUseCase(UxQueryContext context, UxActionSetup actionSetup, UxSchemaId schemaId, UxBuilderLevelUniqueName name) {
        List<UxAction> actions = null;
        if (actionSetup == UxActionSetup.ALL) {
            // Starts from the meta's own actions and appends to that list, so it relies on
            // createActions returning a list that accepts add.
            actions = Level.createActions(context, schemaId);
            UxBuilderHierarchyUniqueName hierarchyUniqueName = name.getHierarchyUniqueName();
            // Dimension browse and create level need the hierarchy part of the name; without it
            // only move up, move down and delete are added. Create level is placed at 2.
            if (hierarchyUniqueName != null) {
                UxBuilderDimensionUniqueName dimensionUniqueName = hierarchyUniqueName.getDimensionUniqueName();
                if (dimensionUniqueName != null) {
                    actions.add(UxDimensionBrowseQueryMeta.createAction(context, schemaId, dimensionUniqueName));
                }
                actions.add(UxCreateLevelQueryMeta.createAction(context, schemaId, hierarchyUniqueName, 2));
            }
            actions.add(UxMoveLevelUpQueryMeta.createAction(context, schemaId, name));
            actions.add(UxMoveLevelDownQueryMeta.createAction(context, schemaId, name));
            // For a level name without a hierarchy part, this adds the null that
            // UxDeleteLevelQueryMeta.createAction returns.
            actions.add(UxDeleteLevelQueryMeta.createAction(context, schemaId, name));
        } else if (actionSetup == UxActionSetup.NAVIGATION_TREE) {
            actions = new ArrayList<>();
            actions.add(UxMoveLevelUpQueryMeta.createAction(context, schemaId, name));
            actions.add(UxMoveLevelDownQueryMeta.createAction(context, schemaId, name));
            actions.add(UxDeleteLevelQueryMeta.createAction(context, schemaId, name));
        }

        // The caption is the babylon translation of the key levelUC with the level name as
        // argument, and the id combines the Level use case name with that same level name. build
        // gets false only for the NONE setup; any other setup passes true, even one that leaves
        // the actions null.
        UxBabylonService babylon = context.getUxBabylonService();
        UxUrl url = Level.createQueryUrl(schemaId, name);
        return new UxUseCaseBuilder(context, Level, schemaId)
                .withId(UxBuilderUseCaseName.Level, name.getLevelName())
                .withExtraNavigationKeyId(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(name)))
                .withCaption(babylon.translate("levelUC", name.getLevelName()))
                .withParentId(UxBuilderUseCaseName.SemanticLayer)
                .withUrl(url)
                .withActions(actions)
                .build(actionSetup != UxActionSetup.NONE);
    }
}
