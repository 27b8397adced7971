/*
 * Lists the data views of a persistent schema as a table. Inside a read callback it collects every
 * view and narrows the list with the request's table options, a name searcher and name and
 * description filters. It then computes which schema items use each remaining view. Each view
 * becomes one row with its name, description, translated type and a used-by caption. A row carries
 * the view's use case, and its used-by cell carries its own use case. The table also gets the
 * actions for rows picked together.
 */
package rallemex.iccube.ux.builder.queries.dataview;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderNamedDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByDef;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaUsageHelper;
import rallemex.iccube.ux.builder.model.UxBuilderTabularDataUsage;
import rallemex.iccube.ux.builder.queries.datatable.UxDataTablesQuery;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.filter.UxFilterMeta;
import rallemex.iccube.ux.common.filter.UxFilterMetas;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableMeta;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableRowSearcher;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataViewsQuery extends UxSchemaBuilderQuery {
    @Nullable
    private final UxTableOptions tableOptions;

    public UxDataViewsQuery(final UxQueryMeta meta, final OlapRequestId requestId, @Nullable final UxTableOptions tableOptions, final UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            final UxBabylonService babylon = queryContext.getUxBabylonService();
            // The four header keys match, in order, the four cells created in createRow, so the
            // used-by cell sits at index 3.
            final UxTableHeaders header = UxTableHeaders.create(babylon, "name", "description", "type", "usedByEx");
            // Each filter pairs a key and a translated label with the getter whose value it tests.
            final UxFilterMetas filterMetas = new UxFilterMetas(
                new UxFilterMeta<>("name", babylon.translate("filterDataViewName"), IOlapBuilderNamedDef::getName),
                new UxFilterMeta<>("description", babylon.translate("filterDataViewDescription"), IOlapBuilderTabularDataDef::getDescription)
            );
            // Free-text search accepts a row when isContaining reports the search text within the
            // view's name.
            final UxTableRowSearcher searcher = new UxTableRowSearcher<IOlapBuilderDataViewDef>() {
                @Override
                public boolean isAccepting(final IOlapBuilderDataViewDef row, final String searchText) {
                    return isContaining(searchText, row.getName());
                }
            };
            final List<IOlapBuilderDataViewDef<?>> allViews = new ArrayList<>();
            schema.forEachView(lock, allViews::add);
            // Filtering happens before usage is computed and rows are built, so that work is done
            // only for views that pass.
            final List<IOlapBuilderDataViewDef<?>> views = filter(tableOptions, searcher, filterMetas, allViews);
            final UxBuilderTabularDataUsage usages = UxBuilderSchemaUsageHelper.getUsageAllViews(lock, schema, views);
            // The count is taken after filtering. For example, 12 views of which 3 match give a
            // total of 3 for the paging defaults.
            final int totalRowCount = views.size();
            // Combines the request options with first-page defaults, sorted on name ascending and
            // sized by the filtered count.
            final UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), "name", UxTableSortType.asc, totalRowCount));
            final List<UxTableRow> rows = new ArrayList<>();
            // Rows are added in the order of the filtered list; this loop does no sorting of its
            // own.
            for (final IOlapBuilderDataViewDef<?> view : views) {
                rows.add(createRow(queryContext, schemaId, schema, usages, view));
            }
            final List<UxAction> multiSelectionActions = UxDataViewsQueryMeta.createMultiSelectionActions(queryContext, schemaId);
            final UxTable table = UxTable.create(options, header, rows, multiSelectionActions);
            // searcher is assigned just above and is never null here, so the table meta always
            // reports search as available.
            final UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);
            return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
        });
    }

    private static UxTableRow createRow(final UxQueryContext context, final UxSchemaId schemaId, final UxBuilderSchema schema, final UxBuilderTabularDataUsage usages, final IOlapBuilderDataViewDef view) {
        // A view without users gets null instead of a list. Both createUsedByCaption0 and
        // createUsedByUseCase0 receive that null.
        final List<IOlapBuilderUsedByDef> usedBy = !usages.isNotUsed(view.getId()) ? usages.getUsedBy(view.getId()) : null;
        final OlapBabylonService babylon = context.getOlapBabylonService();
        final List<UxTableCell> cells = new ArrayList<>();
        cells.add(new UxTableCell(view.getName()));
        cells.add(new UxTableCell(view.getDescription()));
        // The type column translates the view's runtime class name, so the label depends on the
        // implementing class.
        cells.add(new UxTableCell(babylon.translateUiModelTypeLabel(view.getClass().getName())));
        cells.add(new UxTableCell(UxDataTablesQuery.createUsedByCaption0(context, usedBy)));
        final UxTableRow row = new UxTableRow(cells);
        // With no schema the name is null, and createUseCase then falls back to the name in
        // schemaId.
        final String schemaName = schema != null ? schema.getName() : null;
        row.setUseCase(UxDataViewQueryMeta.createUseCase(context, schemaId, schemaName, view.getId(), view.getName(), view.getHelpUrl()));
        // Index 3 is the usedByEx cell; it must stay in step with the header order and the cell
        // list above.
        row.getCells().get(3).setUseCase(UxDataTablesQuery.createUsedByUseCase0(context, schemaId, usedBy));
        return row;
    }

    @Override
    protected void attachUseCase(final UxQueryContext queryContext, final UxPayloadReply reply) {
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.DataViews, schemaId));
    }
}
