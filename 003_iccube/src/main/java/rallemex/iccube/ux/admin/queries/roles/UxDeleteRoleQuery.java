/*
 * Deletes a role by UUID, declaring itself a query over all schemas that needs a write schema
 * lock. The removal itself is delegated to UxRolesHelper.deleteRoleDefinition.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

public class UxDeleteRoleQuery extends UxAbstractRoleQuery {

    @Nullable
    private final String uuid;

    public UxDeleteRoleQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid) {
        super(meta, requestId);
        this.uuid = uuid;
    }

    @Override
    public boolean isForAllSchemas() {
        return true;
    }

    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        // Together with isForAllSchemas, this requests write access across every schema while the
        // deletion runs.
        return IcCubeSchemaAccessLockMode.WRITE;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        // A missing or blank UUID, or one the context does not allow editing, still ends in
        // actionSuccess. Only a validation result returned by the helper produces an error reply.
        if (uuid != null && !CdStringUtils.isNullOrBlank(uuid)) {
            if (queryContext.canEditOwnsRole(uuid)) {

                UxValidationResult error = UxRolesHelper.deleteRoleDefinition(queryContext, uuid);
                if (error != null) {
                    return UxReply.validationErrors(error);
                }
            }
        }
        return UxReply.actionSuccess();
    }
}
