/*
 * Repairs one tenant's home directory, optionally installing the dashboard app, for super
 * administrators only. A missing or blank UUID returns a plain success. An unknown UUID returns
 * success with a not-performed flag. Otherwise the tenant manager does the repair and its result
 * flag is reported. A directories super-admin exception is mapped to the not-global-administrator
 * error.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.directories.OlapDirectoriesResolvedNotSuperAdminException;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.ux.common.action.UxActionPerformed;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxRepairTenantHomeDirectoryQuery extends UxAbstractTenantQuery {
  private final String uuid;
  /**
   * Passed unchanged to the tenant manager's repair call.
   */
  private final boolean installDashboardApp;

  public UxRepairTenantHomeDirectoryQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid, boolean installDashboardApp) {
    super(meta, requestId);
    this.uuid = uuid;
    this.installDashboardApp = installDashboardApp;
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) {
    if (!queryContext.isSuperAdministrator()) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANT_NOT_GLOBAL_ADMINISTRATOR));
    }

    try {
      // Null or blank gives a plain success without a performed flag, unlike the unknown-tenant
      // case below.
      if (uuid == null || CdStringUtils.isNullOrBlank(uuid)) {
        return UxReply.actionSuccess();
      }

      OlapTenantManager manager = queryContext.getTenantManager();
      OlapTenantDefinition tenant = manager.getTenantDefinitionByUUID(uuid);
      // An unknown UUID is not an error: the reply reports the action as not performed.
      if (tenant == null) {
        return UxReply.actionSuccess(new UxActionPerformed(false));
      }

      // The repair works against the directories resolved for this request context.
      OlapDirectoriesResolved directories = queryContext.getResolvedDirectories();
      // done is whatever the manager reports; it is forwarded as the performed flag.
      boolean done = manager.repairTenantHomeDirectory(directories, tenant, installDashboardApp);

      return UxReply.actionSuccess(new UxActionPerformed(done));
    } catch (OlapDirectoriesResolvedNotSuperAdminException ex) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANT_NOT_GLOBAL_ADMINISTRATOR));
    }
  }
}
