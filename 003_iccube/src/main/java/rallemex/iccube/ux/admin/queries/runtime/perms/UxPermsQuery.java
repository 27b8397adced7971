/*
 * Looks up one permissions entry by uuid through the role permissions service and renders it as a
 * two-column property/value table. The table holds the uuid, the role name, the on-the-fly flag,
 * an optional last-used time, elapsed times and the schema, dashboards, docs and AI definitions.
 * The looked-up details are stored in the perms field, which attachUseCase reads to decide whether
 * the page offers a delete action. That decision therefore depends on doExecuteQuery having run
 * first.
 */
package rallemex.iccube.ux.admin.queries.runtime.perms;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.authorization.permissions.role.UxPermissionsDetails;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.roles.UxAbstractRoleQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxPropertyTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxPermsQuery extends UxAbstractRoleQuery {
  private final String uuid;
  @Nullable
  private final UxTableOptions tableOptions;

  /**
   * Set by doExecuteQuery, and null before it runs or when the uuid is unknown; attachUseCase
   * treats null as "no delete action".
   */
  @Nullable
  private UxPermissionsDetails perms;

  public UxPermsQuery(UxQueryMeta meta, OlapRequestId requestId, String uuid, @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);

    this.uuid = uuid;
    this.tableOptions = tableOptions;
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) {
    final IOlapPermissionsService service = queryContext.getRolePermissionsService();
    perms = service.getPermissionsDetailsForUX(uuid);
    // An unknown uuid gives a PERMS_UNKNOWN error with the uuid as its message parameter, and no
    // table is built.
    if (perms == null) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.PERMS_UNKNOWN, new Serializable[]{uuid}));
    }

    final UxBabylonService babylon = queryContext.getUxBabylonService();
    final boolean isForRestApi = queryContext.isForRestApi();
    // tableOptions may be null, since it comes from the request, and is combined with freshly
    // created default options.
    final UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create());
    final UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");
    final List<UxTableRow> rows = new ArrayList<>();

    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "uuid"), perms.getUUID()));
    rows.add(UxTableRow.create(babylon.translate_(isForRestApi, "roleName"), perms.getRoleName()));
    // The flag is shown as translated yes/no text through translate, not as a raw boolean.
    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "roleOnTheFly"),
        babylon.translate(perms.isOnTheFly() ? "yesL" : "noL")));

    final String onTheFlyLastUsedS = perms.getOnTheFlyLastUsedS();
    // This row is added only when the service supplies a last-used value, so the table has either
    // eight or nine rows.
    if (onTheFlyLastUsedS != null) {
      rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "roleOnTheFlyLastUsed"), onTheFlyLastUsedS));
    }

    // The total is formatted through CdTimeUtils.formatMillis, while the detailed value on the
    // next row is passed as the details give it.
    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "roleTotalElapsedMS"),
        CdTimeUtils.formatMillis(perms.getTotalElapsedMS())));
    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "roleDetailedTotalElapsedMS"),
        perms.getDetailedTotalElapsedMS()));
    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schemaPermsDefinition"),
        perms.getSchemaPermsDefinition()));
    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "dashboardsPermsDefinition"),
        perms.getDashboardsPermsDefinition()));
    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "docsPermsDefinition"),
        perms.getDocsPermsDefinition()));
    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "aiPermsDefinition"),
        perms.getAIPermsDefinition()));

    final UxTable table = UxTable.create(options, header, rows);

    return UxReply.success(new UxPropertyTableReplyPayload(table));
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // Both values are null-safe: after a failed lookup, onTheFly is false and the name is null, so
    // createUseCase adds no delete action.
    final boolean onTheFly = perms != null && perms.isOnTheFly();

    reply.withUseCase(UxPermsQueryMeta.createUseCase(queryContext, onTheFly, uuid, perms != null ? perms.getRoleName() : null));
  }
}
