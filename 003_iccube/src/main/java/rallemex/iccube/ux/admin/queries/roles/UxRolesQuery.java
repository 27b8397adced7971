/*
 * Builds the admin roles table. All role definitions from the permissions service go through
 * filter with the table options, a name searcher and the name and description filters, then become
 * rows with name, description and status columns. Table options are combined with defaults for the
 * first page, sorted by name ascending, with the filtered count as the total. Each name cell
 * carries a use case for that role, and the status cell flags dashboard or docs permission errors
 * with an ERROR row style. The reply also carries the static Roles admin use case.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.authorization.definition.role.IOlapRoleDefinition;
import rallemex.iccube.authorizationx.flat.definition.dashboards.OlapRoleFlatDashboardsProfile;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.request.log.OlapRequestId;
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
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxRolesQuery extends UxAbstractRoleQuery {

    /**
     * Null when the request supplied no table options; the defaults built in doExecuteQuery then
     * cover them.
     */
    @Nullable
    private final UxTableOptions tableOptions;

    public UxRolesQuery(UxQueryMeta meta, OlapRequestId requestId,
            @Nullable UxTableOptions tableOptions) {
        super(meta, requestId);
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        UxBabylonService babylon = queryContext.getUxBabylonService();
        // Headers
        UxTableHeaders header = UxTableHeaders.create(
                babylon,
                "name",
                "description",
                "status");
        /*
         * Filtering
         */
        UxFilterMetas filterMetas = new UxFilterMetas(
                new UxFilterMeta<IOlapRoleDefinition>("name",
                        babylon.translate("filterRoleName"),
                        IOlapRoleDefinition::getName),
                new UxFilterMeta<IOlapRoleDefinition>("description",
                        babylon.translate("filterRoleDescription"),
                        IOlapRoleDefinition::getDescription));
        // Free-text search looks only at the role name. The description can only be narrowed
        // through its filter meta.
        UxTableRowSearcher<IOlapRoleDefinition> searcher = new UxTableRowSearcher<IOlapRoleDefinition>() {

            @Override
            public boolean isAccepting(IOlapRoleDefinition row,
                    String searchText) {
                return isContaining(searchText, row.getName());
            }

        };
        /*
         * Rows
         */
        IOlapPermissionsService service = queryContext
                .getRolePermissionsService();
        List<IOlapRoleDefinition> roles =
                filter(tableOptions, searcher, filterMetas, service
                        .getAllRoleDefinitionsForUX(false, false));
        // Counted after filtering, so the total is the number of matching roles, not of all roles.
        int totalRowCount = roles.size();
        /* Defaults */
        UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
                // (1) Create defaults
                UxTableOptions.createForFirstPageWithDefaults(
                        queryContext.getApi(),
                        // (2) Sort by name
                        "name",
                        // (3) Sort by ascending order
                        UxTableSortType.asc,
                        // (4) Total row count
                        totalRowCount));
        // Rows
        List<UxTableRow> rows = new ArrayList<>();
        for (IOlapRoleDefinition role : roles) {
            rows.add(createRow(queryContext, role));
        }
        UxTable table = UxTable.create(options, header, rows);
        /*
         * Reply
         */
        UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);
        return UxReply.success(
                new UxTableWithUseCasesReplyPayload(tableMeta, table));
    }

    /**
     * Status cell examples: when the dashboards are on error, the cell shows the dashboards error
     * and the row is ERROR. When only the docs are on error, it shows the docs error. When docs
     * are null or valid, the cell is empty and the row has no style.
     */
    private UxTableRow createRow(UxQueryContext context,
            IOlapRoleDefinition role) {
        UxBabylonService babylon = context.getUxBabylonService();
        List<UxTableCell> cells = new ArrayList<>();
        // Name (usecase)
        UxUseCase useCase = UxRoleQueryMeta.createUseCase(context,
                role.getUUID(), role.getName());
        cells.add(new UxTableCell(role.getName(), useCase));
        // Description
        cells.add(new UxTableCell(role.getDescription()));
        UxStyleLevel rowStyle = null;
        // Status
        OlapRoleFlatDashboardsProfile dashboards = role
                .getValidatedDashboardsPermissions();
        // Dashboard errors take precedence. When both profiles are on error, only the dashboards
        // message is shown.
        if (dashboards.isOnError()) {
            cells.add(new UxTableCell(
                    babylon.translate("roleDashboardsOnError")));
            rowStyle = UxStyleLevel.ERROR;
        } else {
            OlapRoleFlatDocsProfile docs = role.getValidatedDocsPermissions();
            if (docs != null && docs.isOnError()) {
                cells.add(
                        new UxTableCell(babylon.translate("roleDocsOnError")));
                rowStyle = UxStyleLevel.ERROR;
            } else {
                cells.add(new UxTableCell(""));
            }
        }
        // Row
        return new UxTableRow(cells).withStyle(rowStyle);
    }

    /**
     * Attaches the static Roles use case instead of a per-row one; the per-role use cases are
     * already on the name cells.
     */
    @Override
    protected void attachUseCase(UxQueryContext queryContext,
            UxPayloadReply reply) {
        // (1) Add static 'roles' usecase
        reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.Roles));
    }

}
