/*
 * Switches the current user's tenant for a console session. Only a super administrator may do it,
 * a non-blank name must match a known tenant definition, and a null or blank name clears the
 * tenant. On success the context's user tenant is reset and an empty success reply is returned.
 */
package rallemex.iccube.ux.console.queries.tenant;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.console.UxConsoleQuery;

import org.jetbrains.annotations.Nullable;

public class UxSetTenantQuery extends UxConsoleQuery {
    @Nullable
    private final String tenantName;

    //----------------------------------------------------------------------------------------------- ctor
    protected UxSetTenantQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String tenantName) {
        super(meta, requestId);

        this.tenantName = tenantName;
    }

    //----------------------------------------------------------------------------------------------- execution
    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // Checked again at execution time, returning a TENANT_NOT_GLOBAL_ADMINISTRATOR error reply
        // without changing anything.
        if (! queryContext.isSuperAdministrator()) {
            return UxReply.error(
                queryContext,
                CdError.create(UxErrorCode. TENANT_NOT_GLOBAL_ADMINISTRATOR)
            );
        }

        OlapTenant tenant;

        if (CdStringUtils.isNotNullAndNotBlank(tenantName)) {
            OlapTenantManager tenants = queryContext.getTenantManager();
            OlapTenantDefinition tenantDefinition = tenants.getTenantDefinitionByName(tenantName);
            // An unknown name is reported with the name itself as the error argument, and the user
            // tenant is left untouched.
            if (tenantDefinition == null) {
                return UxReply.error(
                    queryContext,
                    CdError.create(UxErrorCode. TENANT_UNKNOWN, tenantName)
                );
            }
            // Name and directory are taken from the stored definition, not from the request text.
            tenant = new OlapTenant(tenantDefinition.getName(), tenantDefinition.getDirectory());
        } else {
            tenant = null;
        }

        queryContext.resetUserTenant(tenant);

        return UxReply.actionSuccess();
    }
}
