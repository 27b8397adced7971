/*
 * Registers the query that lists a schema's perspectives. Parsing a request yields a
 * UxPerspectivesQuery built from the request's table options and the schema id. The actions
 * offered with the listing come from the create-perspective meta, and the actions for selected
 * rows come from the delete-entities meta. Perspectives is the shared instance, and the
 * constructor is protected, so only subclasses can make other instances.
 */
package rallemex.iccube.ux.builder.queries.perspective;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.UxDeleteSchemaEntitiesQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionUtils;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxPerspectivesQueryMeta extends UxSchemaBuilderQueryMeta {
	public static final UxPerspectivesQueryMeta Perspectives = new UxPerspectivesQueryMeta();

	protected UxPerspectivesQueryMeta() {
		super(UxConsoleConstants.QueryName.Perspectives);
	}

	@Override
	public UxUrl helpUrl() {
		return UxUrlConstants.HELP_SCHEMA_PERSPECTIVES;
	}

	@Override
	public String[] getGroup() {
		// A new array is returned on each call, so a caller can change it without affecting later
		// calls.
		return new String[]{"advanced"};
	}

	@Override
	protected List<UxAction> doCreateActions(final UxQueryContext context, final UxSchemaId schemaId) {
		// The listing offers exactly one action, the creation action that
		// UxCreatePerspectiveQueryMeta builds for this schema.
		return UxArrays.asList(
			UxCreatePerspectiveQueryMeta.createAction(context, schemaId)
		);
	}

	@Override
	protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
		final UxTableOptions tableOptions = params.getTableOptions();

		return new UxPerspectivesQuery(this, params.getRequestId(), tableOptions, schemaId);
	}

	@Nullable
	public static List<UxAction> createMultiSelectionActions(final UxQueryContext context, final UxSchemaId schemaId) {
		final List<UxAction> actions = new ArrayList<>();

		actions.add(
			UxDeleteSchemaEntitiesQueryMeta.createAction(context, schemaId, UxBuilderUseCaseName.Perspectives)
		);

		return UxActionUtils.removeNulls(actions);
	}
}
