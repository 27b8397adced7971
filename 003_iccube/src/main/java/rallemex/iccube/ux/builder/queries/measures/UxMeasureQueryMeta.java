/*
 * Holds the query meta for a single measure, reached through the shared Measure instance. A
 * request is parsed into a UxMeasureQuery that carries the measure's unique name. The static
 * createUseCase builds the navigation use case for one measure: its URL from createQueryUrl, a
 * caption, its parent Measures use case, and an action list that depends on the UxActionSetup. The
 * save queries in this package call createUseCase to get the node they navigate to after a write.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureUniqueName;
import rallemex.iccube.ux.builder.model.UxExtraNavigationKeyId;
import rallemex.iccube.ux.builder.model.UxExtraNavigationNodeId;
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

public class UxMeasureQueryMeta extends UxSchemaBuilderQueryMeta {
	/**
	 * Shared instance that the static createUseCase methods use to build actions and URLs, so they
	 * need no instance of their own.
	 */
	public static final UxMeasureQueryMeta Measure = new UxMeasureQueryMeta();

	protected UxMeasureQueryMeta() {
		super(UxConsoleConstants.QueryName.Measure);
	}

	@Override
	public @Nullable UxUrl helpUrl() {
		return UxUrlConstants.HELP_SCHEMA_FACTS_AGGREGATION;
	}

	@Override
	protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
		return UxArrays.asList();
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		// The "name" key is the one createQueryUrl writes, so a URL built there parses back into a
		// query for the same measure.
		UxBuilderMeasureUniqueName name = params.getExistingMeasureNameParameter("name");
		return new UxMeasureQuery(this,
				params.getRequestId(),
				schemaId,
				name);
	}

	/**
	 * Extends the base schema URL with the measure's unique name in its URL parameter form.
	 */
	public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderMeasureUniqueName name) {
		return createQueryUrl(schemaId)
				.addParam("name", name.asUrlParam());
	}

	/**
	 * Shortcut for the usual case, which asks for the full UxActionSetup.ALL action list.
	 */
	public static @Nullable UxUseCase createUseCase(UxQueryContext context,
													UxSchemaId schemaId,
													@Nullable UxBuilderMeasureUniqueName prevName,
													UxBuilderMeasureUniqueName name) {
		return createUseCase(context,
				UxActionSetup.ALL,
				schemaId,
				prevName,
				name);
	}

	/**
	 * Builds the action list in one of three ways: ALL gives the base actions, a create action
	 * when the measure belongs to a measure group, and a delete action; NAVIGATION_TREE gives only
	 * the delete action; any other setup leaves actions null. When prevName is given, a second
	 * extra navigation key built from it is added next to the key for the current name.
	 */
	public static @Nullable UxUseCase createUseCase(UxQueryContext context,
													UxActionSetup actionSetup,
													UxSchemaId schemaId,
													@Nullable UxBuilderMeasureUniqueName prevName,
													UxBuilderMeasureUniqueName name) {
		// no actions at all when the setup is NONE
		List<UxAction> actions = null;
		if (actionSetup==UxActionSetup.ALL) {
			actions = Measure.createActions(context, schemaId);
			// The measure group name may be null, and then no create action is added.
			UxBuilderMeasureGroupUniqueName measureGroupUniqueName = name.getMeasureGroupUniqueName();
			if (measureGroupUniqueName!=null) {
				actions.add(UxCreateMeasureQueryMeta.createAction(context,
						schemaId,
						measureGroupUniqueName,
						2));
			}
			actions.add(UxDeleteMeasureQueryMeta.createAction(context,
					schemaId,
					name)
			);
		} else if (actionSetup==UxActionSetup.NAVIGATION_TREE) {
			actions = new ArrayList<>();
			actions.add(UxDeleteMeasureQueryMeta.createAction(context,
					schemaId,
					name)
			);
		}
		UxBabylonService babylon = context.getUxBabylonService();
		UxUrl url = Measure.createQueryUrl(schemaId, name);
		// The caption is the "measureUC" translation filled with the measure name, and the parent
		// id is Measures, the use case that UxMeasuresQuery attaches to its reply.
		UxUseCaseBuilder builder = new UxUseCaseBuilder(context, Measure, schemaId)
				.withId(UxBuilderUseCaseName.Measure, name.getMeasureName())
				.withExtraNavigationKeyId(UxExtraNavigationKeyId.create(
						UxExtraNavigationNodeId.create(name)))
				.withCaption(babylon.translate("measureUC", name.getMeasureName()))
				.withParentId(UxBuilderUseCaseName.Measures)
				.withUrl(url)
				.withActions(actions);
		if (prevName!=null) {
			builder = builder.withExtraNavigationKeyId_(UxExtraNavigationKeyId.create(
					UxExtraNavigationNodeId.create(prevName)
			));
		}
		// UxSaveMeasureExQuery passes NONE with a null prevName, so build gets false and actions
		// stay null; for ALL and NAVIGATION_TREE it gets true.
		return builder.build(actionSetup!=UxActionSetup.NONE);
	}
}
