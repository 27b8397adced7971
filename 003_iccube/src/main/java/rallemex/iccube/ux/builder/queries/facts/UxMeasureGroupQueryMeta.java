/*
 * Describes the single-measure-group query: it reads the measure group from the "factsName"
 * request parameter, builds URLs that carry that parameter, and creates navigation use cases for a
 * measure group. The static createUseCase picks its action list from UxActionSetup: ALL gives the
 * full set, NAVIGATION_TREE a reduced set and any other value no actions. The shared MeasureGroup
 * instance supplies the base actions, the URL and the use-case builder's query meta.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.model.UxExtraNavigationKeyId;
import rallemex.iccube.ux.builder.model.UxExtraNavigationNodeId;
import rallemex.iccube.ux.builder.queries.facts.create.UxCreateMeasureGroupQueryMeta;
import rallemex.iccube.ux.builder.queries.measures.UxCreateMeasureQueryMeta;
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

public class UxMeasureGroupQueryMeta extends UxSchemaBuilderQueryMeta {

    public static final UxMeasureGroupQueryMeta MeasureGroup = new UxMeasureGroupQueryMeta();

    protected UxMeasureGroupQueryMeta() {
        super(UxConsoleConstants.QueryName.MeasureGroup);
    }

    @Nullable
    @Override
    public UxUrl helpUrl() {
        return UxUrlConstants.HELP_SCHEMA_FACTS;
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // No actions of its own; the ALL branch of createUseCase starts from this list and appends
        // to it.
        return UxArrays.asList(new UxAction[0]);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Reads the same "factsName" key that createQueryUrl writes, so a URL built there parses
        // back to the same measure group.
        UxBuilderMeasureGroupUniqueName factsName = params.getExistingMeasureGroupNameParameter("factsName");
        return new UxMeasureGroupQuery(this, params.getRequestId(), schemaId, factsName);
    }

    public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderMeasureGroupUniqueName factsName) {
        return createQueryUrl(schemaId)
                .addParam("factsName", factsName.asUrlParam());
    }

    /**
     * Convenience overload that always requests the full ALL action set.
     */
    public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId,
                                          @Nullable UxBuilderMeasureGroupUniqueName prevName,
                                          UxBuilderMeasureGroupUniqueName factsName) {
        return createUseCase(context, UxActionSetup.ALL, schemaId, prevName, factsName);
    }

    public static UxUseCase createUseCase(UxQueryContext context, UxActionSetup actionSetup, UxSchemaId schemaId,
                                          @Nullable UxBuilderMeasureGroupUniqueName prevName,
                                          UxBuilderMeasureGroupUniqueName name) {
        // Stays null for any setup other than ALL or NAVIGATION_TREE, for example the NONE used by
        // the links overview.
        List<UxAction> actions = null;
        if (actionSetup == UxActionSetup.ALL) {
            // ALL adds create measure, then create measure group in the same cube only when the
            // name has a cube unique name, then move and delete, in that order.
            actions = MeasureGroup.createActions(context, schemaId);
            actions.add(UxCreateMeasureQueryMeta.createAction(context, schemaId, name, 8));

            UxBuilderCubeUniqueName cubeUniqueName = name.getCubeUniqueName();
            if (cubeUniqueName != null) {
                actions.add(UxCreateMeasureGroupQueryMeta.createAction(context, schemaId, cubeUniqueName.getCubeName(), 2));
            }
            actions.add(UxMoveMeasureGroupQueryMeta.createAction(context, schemaId, name));
            actions.add(UxDeleteMeasureGroupQueryMeta.createAction(context, schemaId, name));
        } else if (actionSetup == UxActionSetup.NAVIGATION_TREE) {
            // NAVIGATION_TREE gets create measure, move and delete but no create-measure-group
            // action.
            actions = new ArrayList<>();
            actions.add(UxCreateMeasureQueryMeta.createAction(context, schemaId, name, 2));
            actions.add(UxMoveMeasureGroupQueryMeta.createAction(context, schemaId, name));
            actions.add(UxDeleteMeasureGroupQueryMeta.createAction(context, schemaId, name));
        }

        UxUrl url = MeasureGroup.createQueryUrl(schemaId, name);
        UxBabylonService babylon = context.getUxBabylonService();
        // The id combines the MeasureGroup use case name with the name's URL form, the caption is
        // the translated "measureGroupUC" text filled with the measure group name, and the parent
        // is the Measures use case.
        UxUseCaseBuilder builder = new UxUseCaseBuilder(context, MeasureGroup, schemaId)
                .withId(UxBuilderUseCaseName.MeasureGroup, name.asUrlParam())
                .withExtraNavigationKeyId(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(name)))
                .withCaption(babylon.translate("measureGroupUC", name.getMeasureGroupName()))
                .withParentId(UxBuilderUseCaseName.Measures)
                .withUrl(url)
                .withActions(actions);
        if (prevName != null) {
            // A previous name adds a second navigation key built from that name next to the one
            // for the current name.
            builder = builder.withExtraNavigationKeyId_(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(prevName)));
        }
        // The flag is true for ALL and NAVIGATION_TREE and false for NONE, which is the setup that
        // leaves actions null.
        return builder.build(actionSetup != UxActionSetup.NONE);
    }
}
