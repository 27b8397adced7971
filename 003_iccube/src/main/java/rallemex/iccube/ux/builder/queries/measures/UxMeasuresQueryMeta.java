/*
 * Provides the query meta for the Measures listing through the shared Measures instance. Parsing
 * needs no request parameters beyond the request id and schema id, and produces a UxMeasuresQuery.
 * The overrides mark it as the measures query, turn on extra navigation and put it in the
 * "measures" group. createMultiSelectionActions supplies the action offered when several entries
 * are selected: deleting schema entities under the Measures use case.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.UxDeleteSchemaEntitiesQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionUtils;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxMeasuresQueryMeta extends UxSchemaBuilderQueryMeta {
	public static final UxMeasuresQueryMeta Measures = new UxMeasuresQueryMeta();

	protected UxMeasuresQueryMeta() {
		super(UxConsoleConstants.QueryName.Measures);
	}

	@Override
	public @Nullable UxUrl helpUrl() {
		return UxUrlConstants.HELP_SCHEMA_FACTS;
	}

	@Override
	public boolean isMeasures() {
		return true;
	}

	@Override
	public boolean isWithExtraNavigation() {
		return true;
	}

	@Override
	public String[] getGroup() {
		// Returns a new one-element array on each call, so a caller that changes it cannot affect
		// later calls.
		return new String[]{"measures"};
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		// No parameters are read, so a URL with only the schema identifies the query.
		return new UxMeasuresQuery(this,
				params.getRequestId(),
				schemaId);
	}

	/**
	 * Builds a one-entry list holding the delete-schema-entities action scoped to Measures, then
	 * passes it through UxActionUtils.removeNulls before returning it.
	 */
	public static @Nullable List<UxAction> createMultiSelectionActions(UxQueryContext context,
																	   UxSchemaId schemaId) {
		List<UxAction> actions = new ArrayList<>();
		actions.add(UxDeleteSchemaEntitiesQueryMeta.createAction(context,
				schemaId,
				UxBuilderUseCaseName.Measures));
		return UxActionUtils.removeNulls(actions);
	}
}
