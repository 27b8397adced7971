/*
 * Builds the admin table of user definitions, with photo, name and roles columns, plus a tenant
 * column when the context is multi-tenant. doExecuteQuery reads the sorted user definitions only
 * when the authentication service is editable. It runs them through the inherited filter with the
 * client's table options, filter metas and a free-text searcher, then drops users of other
 * tenants. It turns each remaining user into a row with createRow. The header built in
 * doExecuteQuery and the cells built in createRow must list the columns in the same order.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.filter.UxFilterMeta;
import rallemex.iccube.ux.common.filter.UxFilterMetas;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.style.UxStylePresentation;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableMeta;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableRowSearcher;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxUsersQuery extends UxAbstractUserQuery {
    /**
     * Null when the request carried no table options; the options sent back are these options
     * combined with first-page defaults at the end of doExecuteQuery.
     */
    @Nullable
    private final UxTableOptions tableOptions;

    public UxUsersQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
        super(meta, requestId);
        this.tableOptions = tableOptions;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        UxBabylonService babylon = queryContext.getUxBabylonService();

        // Column order here must match the cell order appended in createRow, or cells would appear
        // under the wrong headers.
        UxTableHeaders header = UxTableHeaders.create(babylon, "photo", "name", "roles");
        if (queryContext.isWithMultiTenant()) {
            header.add(babylon, "tenant");
        }

        // Each filter meta pairs a column id and a translated label with the accessor that reads
        // that value from a user definition; the same metas drive filtering and are returned in
        // the table meta.
        final UxFilterMetas filterMetas = new UxFilterMetas(
            new UxFilterMeta<>("name", babylon.translate("filterUserName"), OlapUserDefinition::getName),
            new UxFilterMeta<>("roles", babylon.translate("filterRoleNames"), OlapUserDefinition::getRoleNames));
        if (queryContext.isWithMultiTenant()) {
            filterMetas.add(new UxFilterMeta<>("tenant", babylon.translate("filterTenantName"), OlapUserDefinition::getTenant));
        }

        // Free-text search matches against name, role names and tenant, the same fields offered as
        // filters.
        UxTableRowSearcher<OlapUserDefinition> searcher = new UxTableRowSearcher<OlapUserDefinition>() {
            @Override
            public boolean isAccepting(OlapUserDefinition row, String searchText) {
                return isContaining(searchText, row.getName(), row.getRoleNames(), row.getTenant());
            }
        };

        List<OlapUserDefinition> users;
        IOlapAuthenticationService service = queryContext.getAuthenticationService();
        // When the service is not editable the list stays empty, so the table has no rows and a
        // total of zero.
        if (service.isEditable()) {
            users = filter(tableOptions, searcher, filterMetas, service.getSortedUserDefinitions());
        } else {
            users = new ArrayList<>();
        }

        List<UxTableRow> rows = new ArrayList<>();

        // Counts only the rows actually added, so it always equals rows.size(); for example 5
        // filtered users with 2 in the current tenant give 2.
        int totalRowCount = 0;
        boolean withMultiTenant = queryContext.isWithMultiTenant();
        for (OlapUserDefinition user : users) {
            if (withMultiTenant) {
                // only the users of the current tenant are listed
                OlapTenant tenant = queryContext.asRuntimeContext().getDirectoriesResolved().getTenant();
                String userTenantName = user.getTenant();
                if (tenant != null) {
                    if (!tenant.getName().equals(userTenantName)) {
                        continue;
                    }
                }
                rows.add(createRow(queryContext, user));
                totalRowCount++;
            } else {
                rows.add(createRow(queryContext, user));
                totalRowCount++;
            }
        }

        // Defaults are the first page, sorted by name ascending, with the counted total.
        UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.createForFirstPageWithDefaults(
            queryContext.getApi(), "name", UxTableSortType.asc, Integer.valueOf(totalRowCount)
        ));

        UxTable table = UxTable.create(options, header, rows);
        // The searcher is assigned a non-null instance above, so search is reported as available.
        UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);
        return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
    }

    /**
     * Appends cells in header order: photo, name, roles, then tenant when multi-tenant.
     */
    private UxTableRow createRow(UxQueryContext context, OlapUserDefinition user)  {
        List<UxTableCell> cells = new ArrayList<>();
        // The users revision is passed along with the name when building the photo query URL.
        String usersRevision = context.getUsersRevision();

        String userName = user.getName();
        UxUrl userPhoto = UxUserPhotoQueryMeta.UserPhoto.createQueryUrl(userName, usersRevision);
        // The photo cell holds the URL string and is styled as an avatar.
        cells.add(new UxTableCell(userPhoto.toUrl()).withStyle(UxStylePresentation.AVATAR));

        // The name cell carries a use case built from the user's UUID and name via the single-user
        // query meta.
        UxUseCase useCase = UxUserQueryMeta.createUseCase(context, user.getUUID(), user.getName());
        cells.add(new UxTableCell(user.getName(), useCase));

        cells.add(new UxTableCell(user.getRoleNames()));

        // multi tenant
        if (context.isWithMultiTenant()) {
            cells.add(new UxTableCell(user.getTenant()));
        }

        return new UxTableRow(cells);
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Attaches the Users admin use case to the reply.
        reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.Users));
    }
}
