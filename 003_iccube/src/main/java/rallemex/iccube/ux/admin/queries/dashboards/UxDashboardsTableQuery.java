/*
 * Builds the admin table of installed dashboards versions. When reporting is not stored in docs,
 * it returns a "reportingExternal" message instead. Otherwise it loads the installed versions from
 * the docs repository, sorts them, and turns each into a row with version, active state, a docs
 * link and row actions. Active rows get a delete action. Archived rows get delete and, when they
 * have a backup, restore. attachUseCase tags the reply with the DashboardsTable use case.
 */
package rallemex.iccube.ux.admin.queries.dashboards;

import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsDashboardsVersion;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.queries.docs.UxDocsQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsRepositoryType;
import rallemex.iccube.ux.admin.queries.reporting.UxReportingHelper;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDashboardsTableQuery extends UxAdminQuery {
    @Nullable
    private final UxTableOptions tableOptions;

    protected UxDashboardsTableQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
        super(meta, requestId);
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // Without docs-based reporting there is no repository to list, so a translated message is
        // returned instead of a table.
        if (!UxReportingHelper.isReportingInDocs(queryContext)) {
            return UxReply.message(queryContext, "reportingExternal");
        }

        UxBabylonService babylon = queryContext.getUxBabylonService();
        UxTableHeaders header = UxTableHeaders.create(babylon,
                "version",
                "active",
                "path",
                "action"
        );
        List<UxTableRow> rows = new ArrayList<>();
        OlapDocsActualRepository repository = queryContext.getDocsRepository();
        IOlapDocsRequestContext repReqCtxt = queryContext.createRepositoryContext(true);
        List<OlapDocsDashboardsVersion> versions = repository.getInstalledDashboardsVersions(repReqCtxt);
        // active first, then newest version, then newest timestamp
        versions.sort(new Comparator<OlapDocsDashboardsVersion>() {
            @Override
            public int compare(OlapDocsDashboardsVersion o1, OlapDocsDashboardsVersion o2) {
                int cmp = -Boolean.compare(o1.active, o2.active);
                if (cmp != 0) return cmp;

                int vCmp = -o1.version.compareTo(o2.version);
                if (vCmp != 0) return vCmp;

                @Nullable Long ts1 = o1.getTimestampMS();
                @Nullable Long ts2 = o2.getTimestampMS();
                if (ts1 == null || ts2 == null) return 0;

                return -ts1.compareTo(ts2);
            }
        });
        // Each row's version cell gets its position in the sorted list, starting at 0. Version
        // cells therefore carry the sort order in their value, not in their text.
        int sortingValue = 0;
        for (OlapDocsDashboardsVersion version : versions) {
            rows.add(createRow(queryContext, version, sortingValue++));
        }

        // tableOptions may be null when the request supplied none.
        UxTable table = UxTable.create(tableOptions, header, rows);

        return UxReply.success(new UxTableWithUseCasesReplyPayload(table));
    }

    /**
     * Builds one row whose four cells follow the header order: version, active, path and action.
     */
    private static UxTableRow createRow(UxQueryContext context, OlapDocsDashboardsVersion version, int sortingValue) {
        UxBabylonService babylon = context.getUxBabylonService();
        List<UxTableCell> cells = new ArrayList<>();
        /* version */{
            cells.add(new UxTableCell(version.getVersionWithTimestamp())
                    .withValue_(sortingValue));
        }
        /* state */{
            // Shows a translated yes or no according to the active flag.
            cells.add(new UxTableCell(version.active ? babylon.translate("yesL") : babylon.translate("noL")));
        }
        /* actual path */{
            // Links the path to the web-docs use case at the same path.
            UxUseCase useCase = UxDocsQueryMeta.createUseCase(context, UxDocsRepositoryType.WEB_DOCS, OlapPath.createFromSimplePath(version.path));
            cells.add(new UxTableCell(version.path, useCase));
        }

        List<UxAction> actions = new ArrayList<>();
        // An active row gets only a delete action, with active=true and a null timestamp, so the
        // delete URL carries no timestamp.
        if (version.active) {
            UxAction delete = UxDashboardsDeleteQueryMeta.createAction(context, version.getVersionWithTimestamp(), true, null);
            if (delete != null) {
                actions.add(delete);
            }
        } else {
            // An archived row's delete passes its backup value as the timestamp. A restore action
            // is added only when that backup is non-null.
            UxAction delete = UxDashboardsDeleteQueryMeta.createAction(context, version.getVersionWithTimestamp(), false, version.backup);
            UxAction restoreTo = version.backup != null ? UxDashboardsRestoreBackupQueryMeta.createAction(context, version.getVersionWithTimestamp(), version.backup) : null;
            if (delete != null) {
                actions.add(delete);
            }
            if (restoreTo != null) {
                actions.add(restoreTo);
            }
        }
        // Without actions an empty text cell is still added, so every row keeps four cells to
        // match the header.
        if (!actions.isEmpty()) {
            cells.add(new UxTableCell(null, null, null, null, null, actions));
        } else {
            cells.add(new UxTableCell(""));
        }

        return new UxTableRow(cells);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Tags the reply with the DashboardsTable use case id built from the table meta.
        UxUseCase uc = new UxUseCaseBuilder(queryContext, UxDashboardsTableQueryMeta.DashboardsTable)
                .withId(UxAdminUseCaseName.DashboardsTable)
                .build(true);
        reply.withUseCase(uc);
    }
}
