/*
 * Lists the revisions of one persistent schema definition as a searchable, filterable table reply.
 * Inside the service's readSchema callback it builds translated column headers and filter
 * descriptions, and turns the request's table options into a text searcher and row filters. It
 * then walks the schema's revisions and keeps only those that both checks accept. Kept revisions
 * become rows through createRow. After the table applies the merged options, each row it returns
 * gets a per-revision use case, read back from the row's data. The reply's own use case comes from
 * UxSchemaDefRevisionsQueryMeta without the bookmark filter.
 */
package rallemex.iccube.ux.builder.queries.revisions;

import rallemex.common.fs.revision.CdVFileRev;
import rallemex.common.fs.revision.CdVFileRevKind;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxRowFilters;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.filter.UxEnumFilterType;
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
import rallemex.iccube.ux.common.table.UxTableSearcher;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class UxSchemaDefRevisionsQuery
     extends UxSchemaBuilderQuery {
    /**
     * Options sent with the request, possibly null. They feed the searcher and the row filters,
     * and once extended with defaults they drive the table itself.
     */
    private final UxTableOptions tableOptions;

    protected UxSchemaDefRevisionsQuery(final UxQueryMeta meta, final OlapRequestId requestId, final UxSchemaId schemaId, final @Nullable UxTableOptions tableOptions) {
        super(meta, requestId, schemaId);
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(final UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        // The whole listing runs inside the readSchema callback, whose lock and schema are handed
        // on to forEachSchemaDefRevisions. The reply returned from the lambda becomes this
        // method's result.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            final UxBabylonService babylon = queryContext.getUxBabylonService();
            // The five header keys are in the same order as the cells createRow adds, so
            // reordering either side breaks the column mapping.
            final UxTableHeaders header = UxTableHeaders.create(babylon,
                                                                "schemaDefRevisionNumber",
                                                                "schemaDefRevisionTimestamp",
                                                                "schemaDefRevisionBookmark",
                                                                "schemaDefRevisionOperationBy",
                                                                "schemaDefRevisionOperation");

            // Filter keys are separate from column keys. The state filter has no column: it offers
            // an enum choice over CdVFileRevKind and reads each revision's kind through
            // CdVFileRevKind::from. Its key matches the filter value built in
            // UxSchemaDefRevisionsQueryMeta.createUseCase.
            final UxFilterMetas filterMetas = new UxFilterMetas(
                new UxFilterMeta<>("schemaDefRevisionState", babylon.translate("filterSchemaDefRevisionState"), UxEnumFilterType.create(babylon, CdVFileRevKind.class), CdVFileRevKind::from),
                new UxFilterMeta<>("schemaDefRevisionBookmark", babylon.translate("filterSchemaDefRevisionBookmark"), CdVFileRev::getBookmark),
                new UxFilterMeta<>("schemaDefRevisionOperation", babylon.translate("filterSchemaDefRevisionOperation"), CdVFileRev::getOperation),
                new UxFilterMeta<>("schemaDefRevisionOperationBy", babylon.translate("filterSchemaDefRevisionOperationBy"), CdVFileRev::getOperationBy)
            );

            final UxTableSearcher rowSearcher = setupRowSearcher(tableOptions, new UxTableRowSearcher<CdVFileRev>() {
                @Override
                public boolean isAccepting(final CdVFileRev row, final String searchText) {
                    // Free-text search checks the file name, bookmark and operation only, so the
                    // operation-by column can be narrowed through its filter but not through
                    // search.
                    return isContaining(searchText,
                                        row.getRevFileName(),
                                        row.getBookmark(),
                                        row.getOperation());
                }
            });

            // Either setup call may yield null, and the loop below treats null as accepting every
            // revision.
            final UxRowFilters rowFilters = setupRowFilters(tableOptions, filterMetas);

            final List<CdVFileRev> revisions = new ArrayList<>();

            service.forEachSchemaDefRevisions(lock, schema, revision -> {
                // Search is checked before the filters. A revision is kept only when each non-null
                // check accepts it.
                if (rowSearcher == null || rowSearcher.isAccepting(revision)) {
                    if (rowFilters == null || rowFilters.isAccepting(revision)) {
                        revisions.add(revision);
                    }
                }
            });

            // Counted after searching and filtering, so the total is the number of matching
            // revisions, not every revision of the schema.
            final int totalRowCount = revisions.size();

            // The request's options are extended with first-page defaults that sort by revision
            // number descending and carry the filtered total.
            final UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
                                                                             UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(),
                                                                                                                           "schemaDefRevisionNumber",
                                                                                                                           UxTableSortType.desc,
                                                                                                                           totalRowCount));

            final List<UxTableRow> rows = new ArrayList<>();

            // Rows are built for every kept revision before UxTable.create receives the options.
            for (final CdVFileRev revision : revisions) {
                rows.add(createRow(queryContext, revision));
            }

            final UxTable table = UxTable.create(options, header, rows);
            // Use cases go onto the rows the table hands back, not onto the full built list. The
            // null check covers a table that reports no rows.
            final List<UxTableRow> actualRows = table.getRows();

            if (actualRows != null) {
                for (final UxTableRow actualRow : actualRows) {
                    setupRowUseCase(queryContext, actualRow);
                }
            }

            // The same filter metas used for filtering above are returned in the table meta, so
            // the client sees the filters the server applies.
            final UxTableMeta tableMeta = new UxTableMeta(true, filterMetas);
            return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
        });
    }

    /**
     * Builds one row of five cells in header order and stores the revision as row data, which
     * setupRowUseCase later casts back to CdVFileRev.
     */
    private static UxTableRow createRow(final UxQueryContext context,
                                        final CdVFileRev revision) {
        final List<UxTableCell> cells = new ArrayList<>();

        // The number column shows the display string but also carries a separate value, set
        // through withValue_.
        cells.add(new UxTableCell(revision.getRevFileNameS()).withValue_(revision.getRevFileNameS_value()));
        final String lastModifiedS = revision.getLastModifiedS();
        // A revision without a last-modified string shows n/a instead of a null cell.
        cells.add(new UxTableCell(Objects.requireNonNullElse(lastModifiedS, "n/a")));
        cells.add(new UxTableCell(revision.getBookmark()));
        cells.add(new UxTableCell(revision.getOperationBy()));
        cells.add(new UxTableCell(revision.getOperation()));

        final UxTableRow row = new UxTableRow(cells);
        // Required by setupRowUseCase, which reads this data back to build the row's use case.
        row.setData(revision);
        return row;
    }

    /**
     * Gives a row the UxSchemaDefRevisionQueryMeta use case for its revision file name. A row
     * without data is explicitly set to a null use case.
     */
    private void setupRowUseCase(final UxQueryContext context, final UxTableRow row) {
        UxUseCase useCase = null;
        final CdVFileRev revision = (CdVFileRev)row.getData();

        if (revision != null) {
            useCase = UxSchemaDefRevisionQueryMeta.createUseCase(context, schemaId, revision.getRevFileName());
        }

        row.setUseCase(useCase);
    }

    @Override
    protected void attachUseCase(final UxQueryContext queryContext, final UxPayloadReply reply) {
        // Built with withBookmark false, unlike the use case createAction attaches, so the list's
        // own use case carries no preset state filter.
        reply.withUseCase(UxSchemaDefRevisionsQueryMeta.createUseCase(queryContext, schemaId, false));
    }
}
