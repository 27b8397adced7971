/*
 * Describes the data-views list query: it places the query in the dataIntegration group and points
 * to the schema views help page. It offers actions to delete unused views and to create a view,
 * and parses table options into a UxDataViewsQuery. It also supplies the actions for rows selected
 * together in the list.
 */
package rallemex.iccube.ux.builder.queries.dataview;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.UxDeleteSchemaEntitiesQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.create.UxCreateDataViewQueryMeta;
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

public class UxDataViewsQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxDataViewsQueryMeta DataViews = new UxDataViewsQueryMeta();

    protected UxDataViewsQueryMeta() {
        super(UxConsoleConstants.QueryName.DataViews);
    }

    @Override
    public String[] getGroup() {
        // Returns a new array on each call, so no caller shares or alters another's group list.
        return new String[]{"dataIntegration"};
    }

    @Override
    @Nullable
    public UxUrl helpUrl() {
        return UxUrlConstants.HELP_SCHEMA_VIEWS;
    }

    @Override
    protected List<UxAction> doCreateActions(final UxQueryContext context, final UxSchemaId schemaId) {
        return UxArrays.asList(
            UxDeleteDataViewsNotUsedQueryMeta.createAction(context, schemaId),
            UxCreateDataViewQueryMeta.createAction(context, schemaId)
        );
    }

    @Override
    protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
        // Table options are passed on as read; the query's constructor takes them as nullable.
        final UxTableOptions tableOptions = params.getTableOptions();
        return new UxDataViewsQuery(this, params.getRequestId(), tableOptions, schemaId);
    }

    @Nullable
    public static List<UxAction> createMultiSelectionActions(final UxQueryContext context, final UxSchemaId schemaId) {
        final List<UxAction> actions = new ArrayList<>();
        // The delete action is scoped to the DataViews use case name. After removeNulls, a null
        // action leaves an empty list rather than a list holding null.
        actions.add(UxDeleteSchemaEntitiesQueryMeta.createAction(context, schemaId, UxBuilderUseCaseName.DataViews));
        return UxActionUtils.removeNulls(actions);
    }
}
