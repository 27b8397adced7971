/*
 * Lists every backup reported by the backup manager as a table of group, schema, timestamp and
 * status. executeQuery wraps each backup in UxBackupInfo and keeps only those accepted by the
 * search text and column filters from the table options. It then sorts them and lets UxTable apply
 * paging defaults derived from the matching count. Afterwards it attaches a detail use case only
 * to the rows the table returns. Each row carries its UxBackupInfo as data, so that second pass
 * can recover the schema, timestamp and factory file.
 */
package rallemex.iccube.ux.admin.queries.schema.backup;

import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFactoryFile;
import rallemex.iccube.ux.admin.queries.utils.UxRowFilters;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.filter.UxFilterMeta;
import rallemex.iccube.ux.common.filter.UxFilterMetas;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.style.UxStyleLevel;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableMeta;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableRowSearcher;
import rallemex.iccube.ux.common.table.UxTableSearcher;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBackupsQuery extends UxAbstractSchemaQuery {

    protected UxBackupsQuery(final UxQueryMeta meta,
                             final OlapRequestId requestId,
                             final @Nullable UxTableOptions tableOptions) {
        super(meta, requestId, tableOptions);
    }

    // query

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        final UxBabylonService babylon = queryContext.getUxBabylonService();

        final UxTableHeaders header = UxTableHeaders.create(babylon,
            "group",
            "schema",
            "backupTimestamp",
            "backupStatus");

        // These filter metas both filter the rows below and are returned in the table meta of the
        // reply.
        final UxFilterMetas filterMetas = new UxFilterMetas(
            new UxFilterMeta<UxBackupInfo>("group", babylon.translate("filterSchemaGroup"), UxBackupInfo::getSchemaGroup),
            new UxFilterMeta<UxBackupInfo>("schema", babylon.translate("filterSchemaName"), UxBackupInfo::getSchema)
        );

        // Free-text search matches against the schema name and the schema group.
        final UxTableSearcher rowSearcher = setupRowSearcher(tableOptions, new UxTableRowSearcher<UxBackupInfo>() {
            @Override
            public boolean isAccepting(final UxBackupInfo row, final String searchText) {
                return isContaining(searchText, row.getSchema(), row.getSchemaGroup());
            }
        });
        final UxRowFilters rowFilters = setupRowFilters(tableOptions, filterMetas);

        final M_BackupManager backupManager = queryContext.getBackupManager();
        final List<UxBackupInfo> backups = new ArrayList<>();
        backupManager.forEachBackupInfoUI(backup -> {
            final UxBackupInfo backupInfo = new UxBackupInfo(backup);
            // A null searcher or null filter set means that criterion is not applied and every
            // backup passes it.
            if ((rowSearcher == null || rowSearcher.isAccepting(backupInfo)) &&
                (rowFilters == null || rowFilters.isAccepting(backupInfo))) {
                backups.add(backupInfo);
            }
        });
        // Sorts by group ascending, with null treated as empty so ungrouped backups come first.
        // Ties go to schema name ascending, then to sortable timestamp descending, so the newest
        // backup of a schema leads. Example: within one schema, "t2" is listed before "t1" when
        // "t2" sorts after "t1".
        backups.sort((o1, o2) -> {
            int cmp;

            final String g1 = o1.getSchemaGroup() != null ? o1.getSchemaGroup() : "";
            final String g2 = o2.getSchemaGroup() != null ? o2.getSchemaGroup() : "";
            cmp = g1.compareTo(g2);
            if (cmp != 0)
                return cmp;

            // Schema names are compared without a null check, so each backup is assumed to have a
            // non-null schema and sortable timestamp.
            final String n1 = o1.getSchema();
            final String n2 = o2.getSchema();
            cmp = n1.compareTo(n2);
            if (cmp != 0)
                return cmp;

            final String t1 = o1.getTimestampSortable();
            final String t2 = o2.getTimestampSortable();
            // Negating the comparison gives descending timestamp order.
            return -t1.compareTo(t2);
        });

        // Counted after filtering, so the paging defaults reflect matching backups rather than all
        // backups.
        final int totalRowCount = backups.size();

        final UxTableOptions options = UxTableOptions.extendWithMissings(
            tableOptions,
            UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), totalRowCount));

        // Rows are built for every matching backup; use cases are left for the pass over the
        // table's own rows.
        final List<UxTableRow> rows = new ArrayList<>();
        for (UxBackupInfo backup : backups) {
            rows.add(createRow(queryContext, backup));
        }
        final UxTable table = UxTable.create(options, header, rows);

        // Only the rows returned by the table get a use case, so createUseCase runs for these rows
        // rather than for every match.
        final List<UxTableRow> actualRows = table.getRows();
        if (actualRows != null) {
            for (final UxTableRow actualRow : actualRows) {
                setupRowUseCase(queryContext, actualRow);
            }
        }

        final UxTableMeta tableMeta = new UxTableMeta(true, filterMetas);

        return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
    }

    private static UxTableRow createRow(final UxQueryContext context, final UxBackupInfo backup) {
        final UxBabylonService babylon = context.getUxBabylonService();
        final boolean isForRestApi = context.isForRestApi();

        final String backupStatus;
        final UxStyleLevel styleLevel;
        // Stays null here, so the timestamp cell has no use case of its own; the row's use case is
        // set later by setupRowUseCase.
        UxUseCase useCase = null;
        // Same status rules as UxBackupInfoQuery. Valid gives INFO with the count shown only when
        // non-zero; otherwise ERROR, with the activity count unless the initial load is invalid.
        if (backup.isValid()) {
            final int count = backup.getActivityCount();
            if (count == 0) {
                backupStatus = !isForRestApi ? babylon.translate("backupStatusValid") : "OK";
                styleLevel = UxStyleLevel.INFO;
            } else {
                backupStatus = !isForRestApi ? babylon.translate("backupStatusValidX", count) : "OK:" + count;
                styleLevel = UxStyleLevel.INFO;
            }
        } else if (!backup.isInitialLoadValid()) {
            backupStatus = !isForRestApi ? babylon.translate("backupStatusInvalidInitialLoad") : "ERROR";
            styleLevel = UxStyleLevel.ERROR;
        } else {
            backupStatus = !isForRestApi ? babylon.translate("backupStatusInvalidActivity", backup.getActivityCount()) : "ERROR:" + backup.getActivityCount();
            styleLevel = UxStyleLevel.ERROR;
        }

        final List<UxTableCell> cells = new ArrayList<>();
        cells.add(new UxTableCell(backup.getSchemaGroup()));
        cells.add(new UxTableCell(backup.getSchema()));
        cells.add(new UxTableCell(backup.getTimestampSortable(), useCase));
        cells.add(new UxTableCell(backupStatus));
        final UxTableRow row = new UxTableRow(cells).withStyle(styleLevel);
        // Read back and cast to UxBackupInfo by setupRowUseCase.
        row.setData(backup);

        return row;
    }

    private static void setupRowUseCase(final UxQueryContext context, final UxTableRow row) {
        final UxBackupInfo backup = (UxBackupInfo) row.getData();

        // Uses getTimestamp, not the sortable form shown in the cell; this becomes the timestamp
        // parameter that UxBackupInfoQuery passes to the backup manager lookup.
        final UxUseCase useCase = UxBackupInfoQueryMeta.createUseCase(
            context,
            backup.getSchema(),
            backup.getTimestamp(),
            UxSchemaFactoryFile.fromFile(context, false, backup.getFactoryFile()));
        row.setUseCase(useCase);
    }

    // use case

    @Override
    protected void attachUseCase(final UxQueryContext queryContext, final UxPayloadReply reply) {
        // The list reply always uses the fixed Backups use case from the context.
        reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.Backups));
    }
}
