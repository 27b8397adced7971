/*
 * Loads one tenant by uuid and returns it as a UX model together with a save action. The tenant
 * manager's revision number is read before the lookup and stamped on the model, so a later save
 * can send it back through UxSaveTenantQuery. The tenant found is kept in a field because
 * attachUseCase reads its name for the use-case title. The field stays null when the uuid is blank
 * or unknown, and the title then gets a null name.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxTenantQuery extends UxAbstractTenantQuery {

    @Nullable
    private final String uuid;

    @Nullable
    private OlapTenantDefinition tenant;

    public UxTenantQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid) {
        super(meta, requestId);
        this.uuid = uuid;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        if (uuid == null || CdStringUtils.isNullOrBlank(uuid)) {
            // A missing or blank uuid is reported as TENANT_UNKNOWN, without the uuid in the
            // detail.
            return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANT_UNKNOWN, ""));
        }
        //
        // Get the tenant from the tenant manager.
        //
        OlapTenantManager tenants = queryContext.getTenantManager();
        // Read before the lookup, so the model carries the revision that was current when the
        // tenant was fetched.
        int revNumber = tenants.getRevisionNumber();
        tenant = tenants.getTenantDefinitionByUUID(uuid);

        if (tenant == null) {
            // An unknown uuid also gives TENANT_UNKNOWN, this time with the uuid as detail; the
            // tenant field is left null for attachUseCase.
            return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANT_UNKNOWN, uuid));
        }
        //
        // Convert the tenant in UX model.
        //
        UxModel model = queryContext.convertToUxModel(revNumber, tenant);
        //
        // Create actions.
        //
        UxAction save = UxSaveTenantQueryMeta.createAction(queryContext, false, tenant.getUUID(), tenant.getName());
        // With navigateTo false the save action has no continuation. The save action is null when
        // the authentication service is not editable.
        return UxReply.success(new UxModelReplyPayload(model, save));
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        reply.withUseCase(UxTenantQueryMeta.createUseCase(queryContext, uuid, tenant != null ? tenant.getName() : null));
    }
}
