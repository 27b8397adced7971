/*
 * Deletes a tenant definition by UUID, for super administrators only, on top of the base
 * multi-tenant check. A missing or blank UUID is a no-op that still reports success. A validation
 * result from the helper becomes a validation-errors reply. A directories super-admin exception is
 * mapped to the same not-global-administrator error as the upfront check.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.directories.OlapDirectoriesResolvedNotSuperAdminException;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

public class UxDeleteTenantQuery extends UxAbstractTenantQuery {
  /**
   * May be null when the request has no uuid parameter.
   */
  private final String uuid;

  public UxDeleteTenantQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid) {
    super(meta, requestId);
    this.uuid = uuid;
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) {
    if (!queryContext.isSuperAdministrator()) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANT_NOT_GLOBAL_ADMINISTRATOR));
    }

    try {
      // Both null and blank are no-ops: a uuid of "  " returns success without deleting anything.
      if (uuid == null || CdStringUtils.isNullOrBlank(uuid)) {
        return UxReply.actionSuccess();
      }

      // A null result means the definition was deleted without a validation problem.
      UxValidationResult error = UxTenantsHelper.deleteTenantDefinition(queryContext, uuid);
      if (error != null) {
        return UxReply.validationErrors(error);
      }

      return UxReply.actionSuccess();
    } catch (OlapDirectoriesResolvedNotSuperAdminException ex) {
      // Reports the same error code as the upfront role check, so both paths look identical to the
      // caller.
      return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANT_NOT_GLOBAL_ADMINISTRATOR));
    }
  }
}
