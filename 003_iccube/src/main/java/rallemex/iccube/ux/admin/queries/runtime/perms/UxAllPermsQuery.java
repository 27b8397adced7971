/*
 * Lists every permission set returned by the permissions service as a searchable, filterable and
 * sortable admin table. executeQuery sets up the headers, two filters (role name and on-the-fly
 * flag) and a role-name searcher. The inherited filter step then reduces the service's list.
 * Default options for the first page, sorted by role name, are filled in, and each remaining
 * permission set becomes a row. Each row carries a use case built by UxPermsQueryMeta from that
 * set's on-the-fly flag, UUID and role name.
 */
package rallemex.iccube.ux.admin.queries.runtime.perms;

import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.authorization.permissions.role.UxPermissions;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxBoolean;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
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
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAllPermsQuery extends UxAdminQuery {
  @Nullable
  private final UxTableOptions tableOptions;

  protected UxAllPermsQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();

    UxTableHeaders header = UxTableHeaders.create(babylon,
      "roleName",
      "roleOnTheFly",
      "roleOnTheFlyLastUsed",
      "roleTotalElapsedMS"
    );

    // Each filter pairs an id and a translated label with a value taken from UxPermissions. The
    // on-the-fly flag is mapped to UxBoolean so it can be offered as an enum choice.
    UxFilterMetas filterMetas = new UxFilterMetas(
      new UxFilterMeta<>("roleName", babylon.translate("filterRoleName"), UxPermissions::getRoleName),
      new UxFilterMeta<>("roleOnTheFly", babylon.translate("filterRoleOnTheFly"),
        UxEnumFilterType.create(babylon, UxBoolean.class),
        (UxPermissions perms) -> UxBoolean.from(perms.isOnTheFly())
      )
    );

    // Free-text search matches on the role name only.
    UxTableRowSearcher searcher = new UxTableRowSearcher<UxPermissions>() {
      @Override
      public boolean isAccepting(UxPermissions row, String searchText) {
        return isContaining(searchText, row.getRoleName());
      }
    };

    IOlapPermissionsService service = queryContext.getRolePermissionsService();
    // Filtering runs before counting, so totalRowCount is the number of rows left after search and
    // filters, and that count feeds the first-page defaults.
    List<UxPermissions> allPerms = filter(
      tableOptions, searcher, filterMetas, service.getAllPermissionsForUX()
    );
    int totalRowCount = allPerms.size();

    // Options sent by the client take precedence; any that are missing default to an ascending
    // sort on roleName over totalRowCount rows.
    UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.createForFirstPageWithDefaults(
      queryContext.getApi(),
      "roleName", UxTableSortType.asc, totalRowCount
    ));

    List<UxTableRow> rows = new ArrayList<>();
    for (UxPermissions perms : allPerms) {
      rows.add(createRow(queryContext, perms));
    }

    UxTable table = UxTable.create(options, header, rows);

    // Passes the search flag and the filter definitions to the client with the table.
    UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas);

    return UxReply.success(
      new UxTableWithUseCasesReplyPayload(tableMeta, table)
    );
  }

  /**
   * Builds one row with four cells in header order: role name, translated yes/no for on-the-fly,
   * last-used text, and total elapsed time.
   */
  private UxTableRow createRow(UxQueryContext context, UxPermissions perms) {
    UxBabylonService babylon = context.getUxBabylonService();
    List<UxTableCell> cells = new ArrayList<>();

    UxUseCase useCase = UxPermsQueryMeta.createUseCase(
      context, perms.isOnTheFly(), perms.getUUID(), perms.getRoleName()
    );

    cells.add(new UxTableCell(perms.getRoleName()));
    cells.add(new UxTableCell(babylon.translate(perms.isOnTheFly() ? "yesL" : "noL")));

    String lastTouched = perms.getLastUsedS();
    // A null last-used value becomes an empty cell.
    cells.add(new UxTableCell(lastTouched != null ? lastTouched : ""));

    long elapsedMS = perms.getTotalElapsedMS();
    // The cell shows the time formatted for the user's locale but also keeps the raw millisecond
    // count as its value.
    cells.add(new UxTableCell(CdTimeUtils.formatMillis(babylon.getLocale(), elapsedMS))
      .withValue_(elapsedMS)
    );

    return new UxTableRow(useCase, cells);
  }

  /**
   * Ties the reply to the Perms admin use case.
   */
  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(
      queryContext.getUseCase(UxAdminUseCaseName.Perms)
    );
  }

}
