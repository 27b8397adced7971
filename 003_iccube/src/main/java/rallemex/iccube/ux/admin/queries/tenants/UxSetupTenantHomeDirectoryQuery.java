/*
 * Sets up the home directory of one tenant, chosen by uuid, and only for super administrators.
 * After the admin check, a blank uuid is answered with plain success, and an unknown uuid with a
 * success marked as not performed. A known tenant is passed to the tenant manager together with
 * the resolved directories, and the manager's boolean outcome is reported through
 * UxActionPerformed. An OlapDirectoriesResolvedNotSuperAdminException raised inside the try block
 * gives the same not-global-administrator error as the first check.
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

public class UxSetupTenantHomeDirectoryQuery extends UxAbstractTenantQuery {

    private final String uuid;

    public UxSetupTenantHomeDirectoryQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid) {
        super(meta, requestId);
        this.uuid = uuid;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        if (!queryContext.isSuperAdministrator()) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANT_NOT_GLOBAL_ADMINISTRATOR));
        }
        try {
            //
            // Ignore null or blank uuid
            //
            if (uuid == null || CdStringUtils.isNullOrBlank(uuid)) {
                // A missing uuid is not treated as an error, so the reply carries no performed
                // flag at all.
                return UxReply.actionSuccess();
            }
            OlapTenantManager manager = queryContext.getTenantManager();

            OlapTenantDefinition tenant = manager.getTenantDefinitionByUUID(uuid);

            if (tenant == null) {
                // An unknown uuid is not an error either: the reply succeeds but reports that
                // nothing was done.
                return UxReply.actionSuccess(new UxActionPerformed(false));
            }
            OlapDirectoriesResolved directories = queryContext.getResolvedDirectories();

            boolean done = manager.setupTenantHomeDirectory(directories, tenant, true);

            // done is whatever the manager returns, so a false outcome is still sent as a success
            // reply with performed set to false.
            return UxReply.actionSuccess(new UxActionPerformed(done));

        } catch (OlapDirectoriesResolvedNotSuperAdminException ex) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANT_NOT_GLOBAL_ADMINISTRATOR));
        }
    }
}
