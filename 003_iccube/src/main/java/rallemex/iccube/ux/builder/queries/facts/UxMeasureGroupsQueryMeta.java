/*
 * Registers the measure groups listing query as one shared instance, places it in the "measures"
 * group and offers a single action, creating a measure group. Parsing reads only the table options
 * and wraps them, together with the request id and schema id, into a UxMeasureGroupsQuery.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.facts.create.UxCreateMeasureGroupQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxMeasureGroupsQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance; the constructor is protected, so callers use this field instead of creating
     * new metas.
     */
    public static final UxMeasureGroupsQueryMeta MeasureGroups = new UxMeasureGroupsQueryMeta();

    protected UxMeasureGroupsQueryMeta() {
        super(UxConsoleConstants.QueryName.MeasureGroups);
    }

    @Override
    public String[] getGroup() {
        return new String[] { "measures" };
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // The list holds exactly one action; the null and the 8 are passed unchanged to the create
        // measure group action.
        return UxArrays.asList(
            UxCreateMeasureGroupQueryMeta.createAction(context, schemaId, null, 8)
        );
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // May be null; UxMeasureGroupsQuery accepts a null value and falls back on first-page
        // defaults.
        UxTableOptions tableOptions = params.getTableOptions();
        return new UxMeasureGroupsQuery(this, params.getRequestId(), tableOptions, schemaId);
    }
}
