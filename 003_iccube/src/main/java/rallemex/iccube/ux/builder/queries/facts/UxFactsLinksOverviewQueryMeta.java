/*
 * Registers the facts-links overview query under its console query name, places it in the
 * "factsLinks" group, offers the links-overview download as its action and builds a
 * UxFactsLinksOverviewQuery for the requested schema.
 */
package rallemex.iccube.ux.builder.queries.facts;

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

public class UxFactsLinksOverviewQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Shared instance; the query's error path uses its query name to look up the action caption.
     */
    public static final UxFactsLinksOverviewQueryMeta FactsLinksOverview = new UxFactsLinksOverviewQueryMeta();

    protected UxFactsLinksOverviewQueryMeta() {
        super(UxConsoleConstants.QueryName.FactsLinksOverview);
    }

    @Override
    public String[] getGroup() {
        return new String[]{"factsLinks"};
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // Offers the single download action for the links overview of this schema.
        return UxArrays.asList(
                UxDownloadLinksOverviewQueryMeta.createAction(context, schemaId)
        );
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        return new UxFactsLinksOverviewQuery(this, params.getRequestId(), schemaId);
    }
}
