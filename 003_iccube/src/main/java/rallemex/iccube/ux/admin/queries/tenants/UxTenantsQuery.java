/*
 * Builds the admin table that lists tenants in the order the tenant manager returns them. It has
 * one row per tenant: name, directory, resolved home directory and active dashboards version.
 * Table options sent with the request are completed with defaults: the first page, sorted by name
 * ascending, with the total row count. A row whose home directory is missing or is a plain file is
 * styled as an error and given a translated tooltip.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsDashboardsVersion;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.tenants.OlapTenantUtils;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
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
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxTenantsQuery extends UxAdminQuery {
  /**
   * Null when the request carried no table options; the defaults built in executeQuery then apply
   * in full.
   */
  @Nullable
  private final UxTableOptions tableOptions;

  public UxTenantsQuery(
      UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    // The header order must match the order in which createRow adds cells.
    UxTableHeaders header =
        UxTableHeaders.create(babylon, "name", "directory", "tenantHomeDirectory");
    header.add(babylon, "dashboardsVersion");

    OlapTenantManager manager = queryContext.getTenantManager();
    List<OlapTenantDefinition> tenants = manager.getSortedTenantDefinitionsForUX();
    int totalRowCount = tenants.size();
    // Values given in the request win; only missing ones are filled. With 12 tenants the defaults
    // are: first page, sort by name ascending, 12 rows in total.
    UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions,
        UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(),
            "name",
            UxTableSortType.asc,
            Integer.valueOf(totalRowCount)));

    List<UxTableRow> rows = new ArrayList<>();
    // Rows are built for every tenant; the page and sort to show travel in the options.
    for (OlapTenantDefinition tenant : tenants) {
      rows.add(createRow(queryContext, manager, tenant));
    }

    UxTable table = UxTable.create(options, header, rows);
    // No table meta is sent with this reply.
    UxTableMeta tableMeta = null;
    return UxReply.success(new UxTableWithUseCasesReplyPayload(tableMeta, table));
  }

  /**
   * Produces the four cells in header order. The name cell carries a use case that opens that
   * tenant by UUID and name.
   */
  private UxTableRow createRow(UxQueryContext context, OlapTenantManager manager, OlapTenantDefinition tenant) {
    List<UxTableCell> cells = new ArrayList<>();
    UxUseCase useCase = UxTenantQueryMeta.createUseCase(context, tenant.getUUID(), tenant.getName());
    cells.add(new UxTableCell(tenant.getName(), useCase));
    cells.add(new UxTableCell(tenant.getDirectory()));

    OlapDirectoriesResolved directories = context.getResolvedDirectories();
    // Uses the UX view of the home path, and that same File is then tested for existence to pick
    // the row style.
    File home = OlapTenantUtils.getHomeDirectoryForUX(directories, tenant);
    cells.add(new UxTableCell(home.getPath()));

    OlapDocsDashboardsVersion version = context.getActiveDashboardsVersion(tenant);
    // A tenant with no active dashboards version gets an empty cell instead of a failure.
    cells.add(new UxTableCell(version != null ? version.getVersionWithTimestamp() : null));

    // A missing home directory, or one that is a plain file, is flagged as an error.
    UxStyleLevel style = home.exists() && !home.isFile() ? null : UxStyleLevel.ERROR;
    // A tooltip appears only on error rows; healthy rows get null style and null tooltip.
    String tooltip = style == UxStyleLevel.ERROR
        ? context.getUxBabylonService().translate("tenantHomeDirectoryInvalid")
        : null;

    return new UxTableRow(cells).withStyle(style).withTooltip(tooltip);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.Tenants));
  }
}
