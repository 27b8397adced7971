/*
 * Describes the single-data-view query: it parses the view name from a request, builds the query
 * url and assembles a view's use case. Both UxDataViewQuery and UxDataViewsQuery attach that use
 * case. It gathers per-view actions, an optional table switch, a url addressed by view name and an
 * optional help link. It also sets a title nested under the schema's DataViews use case.
 */
package rallemex.iccube.ux.builder.queries.dataview;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.datatable.UxDuplicateTableQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.analyse.UxTableAnalyseQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTableBrowseQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.export.UxExportTableCSVQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.export.UxExportTableXLSQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.process.UxProcessTableQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.switch_.UxSwitchTableQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataViewQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxDataViewQueryMeta DataView = new UxDataViewQueryMeta();

    protected UxDataViewQueryMeta() {
        super(UxConsoleConstants.QueryName.DataView);
    }

    @Override
    @Nullable
    public UxUrl helpUrl() {
        // The query has no fixed help url; a per-view help link is built in createUseCase instead.
        return null;
    }

    @Override
    protected List<UxAction> doCreateActions(final UxQueryContext context, final UxSchemaId schemaId) {
        // No query-level actions; createUseCase appends the per-view actions to the list that
        // createActions returns.
        return UxArrays.asList();
    }

    @Override
    protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
        final String viewName = params.getExistingStringParameter("viewName");
        return new UxDataViewQuery(this, params.getRequestId(), schemaId, viewName);
    }

    /**
     * Adds viewName to the schema's query url; doParseQuery reads the same parameter name back.
     */
    public UxUrl createQueryUrl(final UxSchemaId schemaId, final String viewName) {
        return createQueryUrl(schemaId)
            .addParam("viewName", viewName);
    }

    public static UxUseCase createUseCase(final UxQueryContext context, final UxSchemaId schemaId, @Nullable String schemaName, @Nullable String uuid, final String viewName, @Nullable final String viewHelpUrl) {
        final List<UxAction> actions = DataView.createActions(context, schemaId);
        // Falls back to the name held in the schema id when no schema name was given. The
        // parameter is reassigned here, which is why it is not final.
        schemaName = schemaName != null ? schemaName : schemaId.schemaName;
        actions.add(UxRefreshDataViewColumnsQueryMeta.createAction(context, schemaId, viewName));
        // The switch action needs the schema name for its table-name completion and the view id as
        // its source. When either is null, the action is left out, for example when
        // UxDataViewQuery did not find the view.
        if (schemaName != null && uuid != null) {
            actions.add(UxSwitchTableQueryMeta.createAction(context, schemaId, schemaName, uuid));
        }
        actions.add(UxTableBrowseQueryMeta.createActionForView(context, schemaId, viewName));
        actions.add(UxTableAnalyseQueryMeta.createActionForView(context, schemaId, viewName));
        actions.add(UxExportTableXLSQueryMeta.createActionForView(context, schemaId, viewName));
        actions.add(UxExportTableCSVQueryMeta.createActionForView(context, schemaId, viewName));
        actions.add(UxProcessTableQueryMeta.createActionForView(context, schemaId, viewName));
        actions.add(UxDuplicateTableQueryMeta.createActionForView(context, schemaId, viewName));
        actions.add(UxDeleteDataViewQueryMeta.createAction(context, schemaId, viewName));
        final UxUrl url = DataView.createQueryUrl(schemaId, viewName);
        // A help link is built only for a non-blank viewHelpUrl. For example, a help url of x
        // gives the ic3topic server.user_guide.schemas_cubes.x under the help root; otherwise no
        // help url is set.
        final UxUrl helpUrl = CdStringUtils.isNotNullAndNotBlank(viewHelpUrl) ? UxUrlConstants.APP_URL_HELP_ROOT.addParam("ic3topic", "server.user_guide.schemas_cubes." + viewHelpUrl) : null;
        // The id joins the DataView use case name with the view name. The extra title hangs under
        // the schema's DataViews use case and uses the view url as its bookmark.
        return new UxUseCaseBuilder(context, DataView, schemaId)
            .withId(UxBuilderUseCaseName.DataView, viewName)
            .withUUID(uuid)
            .withUrl(url)
            .withHelpUrl(helpUrl != null ? helpUrl.toUrl() : null)
            .withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxBuilderUseCaseName.DataViews, schemaId), viewName, viewName, UxAdminUseCaseRepository.asBookmark(url)))
            .withActions(actions)
            .build(true);
    }
}
