/*
 * Lists revision directories as a paged, sortable table, each row linked to its single-directory
 * use case. Execution builds headers and two column filters, then derives an optional text
 * searcher and optional column filters from the request's table options. It goes through every
 * directory from the persistent schema service, keeps those that pass both, and sorts them by
 * relative path. Rows are built from that list, UxTable.create applies the options, and use cases
 * are attached only to the rows the table returns. Each row's data object is the directory itself,
 * which is how setupRowUseCase recovers the path.
 */
package rallemex.iccube.ux.builder.queries.revdirectories;

import rallemex.common.fs.revision.CdVFileRevFolder;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.utils.UxRowFilters;
import rallemex.iccube.ux.builder.UxBuilderQuery;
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
import rallemex.iccube.ux.common.table.UxTableSearcher;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderRevDirectoriesQuery extends UxBuilderQuery {

    /**
     * Null when the request carried no table options; defaults are then supplied during execution.
     */
    @Nullable
    private final UxTableOptions tableOptions;

    protected UxBuilderRevDirectoriesQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
        super(meta, requestId);

        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBabylonService babylon = queryContext.getUxBabylonService();
        UxTableHeaders header = UxTableHeaders.create(
                babylon,
                "builderRevDirectory",
                "builderRevDirectorySchemaName");

        // Filter ids match the header column ids: the first filters on the relative path, the
        // second on the info value shown in the schema-name column.
        UxFilterMetas filterMetas = new UxFilterMetas(
                new UxFilterMeta<>("builderRevDirectory", babylon.translate("filterBuilderRevDirectory"), CdVFileRevFolder::getRelPath),
                new UxFilterMeta<>("builderRevDirectorySchemaName", babylon.translate("filterBuilderRevDirectorySchemaName"), CdVFileRevFolder::getInfo)
        );

        // Free-text search tests the directory name and info; the relative path shown in the first
        // column is matched only through its column filter.
        UxTableSearcher rowSearcher = setupRowSearcher(tableOptions, new UxTableRowSearcher<CdVFileRevFolder>() {
            @Override
            public boolean isAccepting(CdVFileRevFolder row, String searchText) {
                return isContaining(
                        searchText,
                        row.getName(),
                        row.getInfo()
                );
            }
        });

        // The loop below treats a null searcher or a null filter set as accepting every directory.
        UxRowFilters rowFilters = setupRowFilters(tableOptions, filterMetas);

        List<CdVFileRevFolder> revisions = new ArrayList<>();
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // Filtering happens inside the callback, so rejected directories are never collected or
        // counted.
        service.forEachRevDirectory(revDirectory -> {
            if (rowSearcher != null && !rowSearcher.isAccepting(revDirectory)) {
                return;
            }

            if (rowFilters != null && !rowFilters.isAccepting(revDirectory)) {
                return;
            }

            revisions.add(revDirectory);
        });
        // Sorts by relative path with String.compareTo, a case-sensitive character order: for
        // example rev10 sorts before rev2, because '1' is less than '2'.
        revisions.sort((o1, o2) -> {
            String rev1 = o1.getRelPath();
            String rev2 = o2.getRelPath();
            return rev1.compareTo(rev2);
        });

        // The count is taken after filtering, so the total reported for paging covers matched
        // directories only.
        int totalRowCount = revisions.size();

        // Defaults fill only what the request left unset: the first page, an ascending sort on the
        // path column, and a size based on the filtered count.
        UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
                UxTableOptions.createForFirstPageWithDefaults(
                        queryContext.getApi(),
                        "builderRevDirectory",
                        UxTableSortType.asc,
                        totalRowCount));
        List<UxTableRow> rows = new ArrayList<>();

        for (CdVFileRevFolder revision : revisions) {
            rows.add(createRow(queryContext, revision));
        }

        // The rows are read back from the table after create, not from the local list, and the
        // null check below guards an absent result; use cases are set only on these rows.
        UxTable table = UxTable.create(options, header, rows);
        List<UxTableRow> actualRows = table.getRows();

        if (actualRows != null) {
            for (UxTableRow actualRow : actualRows) {
                setupRowUseCase(queryContext, actualRow);
            }
        }

        UxTableMeta tableMeta = new UxTableMeta(true, filterMetas);

        return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
    }

    /**
     * Cell order must match the header order: relative path first, info second.
     */
    private static UxTableRow createRow(UxQueryContext queryContext, CdVFileRevFolder revision) {
        List<UxTableCell> cells = new ArrayList<>();
        cells.add(new UxTableCell(revision.getRelPath()));
        cells.add(new UxTableCell(revision.getInfo()));

        UxTableRow row = new UxTableRow(cells);
        // Storing the directory as row data lets setupRowUseCase read its path after the table has
        // been built.
        row.setData(revision);

        return row;
    }

    private void setupRowUseCase(UxQueryContext queryContext, UxTableRow row) {
        UxUseCase useCase = null;

        // The cast relies on createRow storing a CdVFileRevFolder; a row without data gets a null
        // use case.
        CdVFileRevFolder revision = (CdVFileRevFolder) row.getData();
        if (revision != null) {
            // Each row's use case opens the single-directory view for that row's path.
            useCase = UxBuilderRevDirectoryQueryMeta.createUseCase(queryContext, revision.getRelPath());
        }

        row.setUseCase(useCase);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // The reply's use case is looked up by name in the context, not built here.
        reply
                .withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.BuilderRevDirectories));
    }

}
