/*
 * Lists a schema's measure groups as a paged, filterable table. Under a read lock on the
 * persistent schema, it collects every measure group reference and sorts them by cube name, then
 * by measure group name, ignoring case. It then narrows them with the request's table options
 * through the inherited filter, using both the column filters and a free-text searcher, and builds
 * one row per remaining group. Each row's name cell carries a use case for that measure group, and
 * attachUseCase tags the reply with the schema's measure groups use case.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupReference;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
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
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxMeasureGroupsQuery extends UxSchemaBuilderQuery {
    /**
     * Null when the request carries no table options; first-page defaults are combined with it
     * after filtering.
     */
    @Nullable
    private final UxTableOptions tableOptions;

    public UxMeasureGroupsQuery(
        UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions, UxSchemaId schemaId
    ) {
        super(meta, requestId, schemaId);
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The revision passed to readSchema is -1; the callback gets the schema together with its
        // lock, and schema reads inside it take that lock as an argument.
        return service.readSchema(schemaId, -1, (lock, schema) ->
            {
            UxBabylonService babylon = queryContext.getUxBabylonService();

            // Header keys are listed in the same order as the cells createRow adds (measure group
            // name, description, cube name), so the two must change together.
            UxTableHeaders header = UxTableHeaders.create(babylon,
                "measureGroupNameEx", "description", "cubeNameEx"
            );

            // Each filter key equals a header column key and reads the compared value from the
            // reference; the labels shown to the user go through babylon.translate.
            UxFilterMetas filterMetas = new UxFilterMetas(
                new UxFilterMeta<UxBuilderMeasureGroupReference>("cubeNameEx", babylon.translate("filterCubeName"),
                    UxBuilderMeasureGroupReference::getCubeName
                ),
                new UxFilterMeta<UxBuilderMeasureGroupReference>("measureGroupNameEx", babylon.translate("filterFactsName"),
                    UxBuilderMeasureGroupReference::getMeasureGroupName
                )
            );

            // Free-text search hands the search text with the cube name and the measure group name
            // to isContaining; the description is not passed, so it is never searched.
            UxTableRowSearcher<UxBuilderMeasureGroupReference> searcher = new UxTableRowSearcher<>() {
                @Override
                public boolean isAccepting(UxBuilderMeasureGroupReference row, String searchText) {
                    return isContaining(searchText, row.getCubeName(), row.getMeasureGroupName());
                }
            };

            List<UxBuilderMeasureGroupReference> measureGroups = new ArrayList<>();
            schema.forEachMeasureGroups(lock, measureGroups::add);
            // Cube name decides first, measure group name breaks ties, both ignoring case: (Sales,
            // Orders), (budget, Plan), (Sales, items) sorts to (budget, Plan), (Sales, items),
            // (Sales, Orders).
            measureGroups.sort((o1, o2) ->
            {
                int cmp = o1.getCubeName().compareToIgnoreCase(o2.getCubeName());
                if (cmp == 0) {
                    return o1.getMeasureGroupName().compareToIgnoreCase(o2.getMeasureGroupName());
                }
                return cmp;
            });

            List<UxBuilderMeasureGroupReference> facts = filter(tableOptions, searcher, filterMetas, measureGroups);

            // Counted after filtering, so 40 groups of which 12 pass the filter give a
            // totalRowCount of 12 for the first-page defaults.
            int totalRowCount = facts.size();
            // The request's options are passed together with first-page defaults built from the
            // query API and the filtered row count.
            UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
                UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), totalRowCount)
            );

            // A row is built for every filtered group, not only those on the current page; the
            // table receives all of them along with the options.
            List<UxTableRow> rows = new ArrayList<>();
            for (UxBuilderMeasureGroupReference fact: facts) {
                rows.add(createRow(queryContext, schemaId, fact));
            }

            UxTable table = UxTable.create(options, header, rows);
            UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);
            return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
            }
        );
    }

    /**
     * Builds three cells in header order. Only the name cell carries a use case, created by
     * UxMeasureGroupQueryMeta from a unique name rebuilt out of the reference's cube and
     * measureGroup fields.
     */
    private static UxTableRow createRow(UxQueryContext context, UxSchemaId schemaId, UxBuilderMeasureGroupReference facts) {
        List<UxTableCell> cells = new ArrayList<>();
        UxUseCase useCase = UxMeasureGroupQueryMeta.createUseCase(context, schemaId, null,
            UxBuilderMeasureGroupUniqueName.create(facts.cube, facts.measureGroup)
        );
        cells.add(new UxTableCell(facts.getMeasureGroupName(), useCase));
        cells.add(new UxTableCell(facts.getMeasureGroupDescription()));
        cells.add(new UxTableCell(facts.getCubeName()));
        return new UxTableRow(cells);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // The reply is tagged with the MeasureGroups use case for this query's schema.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.MeasureGroups, schemaId));
    }
}
