/*
 * Builds a blank tenant for the create form without storing anything. A fresh definition set up
 * for an empty model is converted to a UX model stamped with the tenant manager's current revision
 * number. The model is paired with a save action that carries the new tenant's UUID and name, so
 * the tenant is persisted only when that save action runs.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxCreateTenantQuery extends UxAbstractTenantQuery {
  public UxCreateTenantQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) {
    OlapTenantDefinition tenant = new OlapTenantDefinition().setupForEmptyModel();
    OlapTenantManager tenants = queryContext.getTenantManager();
    int revNumber = tenants.getRevisionNumber();
    UxModel model = queryContext.convertToUxModel(revNumber, tenant);
    // The save action targets the UUID generated for this fresh definition, so a later save refers
    // to the same tenant shown in the form.
    UxAction save = UxSaveTenantQueryMeta.createAction(queryContext, true, tenant.getUUID(), tenant.getName());

    return UxReply.success(new UxModelReplyPayload(model, save));
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // Links the reply to the CreateTenant use case.
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.CreateTenant));
  }
}
