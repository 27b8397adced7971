/*
 * Meta for the BuilderWizard query: the shared instance parses requests into UxBuilderWizardQuery
 * objects and offers no actions for the schema.
 */
package rallemex.iccube.ux.builder.queries.wizard;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxBuilderWizardQueryMeta extends UxSchemaBuilderQueryMeta {

	public static final UxBuilderWizardQueryMeta BuilderWizard = new UxBuilderWizardQueryMeta();

	protected UxBuilderWizardQueryMeta() {
		super(UxConsoleConstants.QueryName.BuilderWizard);
	}

	@Override
	protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
		// Returns a list built from an empty array, so callers receive no actions whatever the
		// context or schema.
		return UxArrays.asList(new UxAction[0]);
	}

	@Override
	protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
		// The schema id arrives already resolved by the caller; only the request id is read from
		// the parameters here.
		return new UxBuilderWizardQuery(this, params.getRequestId(), schemaId);
	}
}
