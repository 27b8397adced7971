/*
 * Loads an existing role for editing. The requested UUID is looked up in the role permissions
 * service, converted to a UI model stamped with the current revision number, and returned with a
 * save action flagged as an update. The found role is kept in a field so attachUseCase can put its
 * name in the use case.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxRoleQuery extends UxAbstractRoleQuery {

    @Nullable
    private final String uuid;
    @Nullable
    private OlapRoleDefinition role;

    public UxRoleQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String uuid) {
        super(meta, requestId);
        this.uuid = uuid;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        if (uuid != null && !CdStringUtils.isNullOrBlank(uuid)) {
            IOlapPermissionsService service = queryContext.getRolePermissionsService();
            int revNumber = service.getRevisionNumber();

            role = service.getRoleDefinitionByUUID(uuid);
            if (role == null) {
                // An unknown UUID is echoed back in the error so the user sees which role was not
                // found.
                return UxReply.error(queryContext, CdError.create(UxErrorCode.ROLE_UNKNOWN, uuid));
            }

            UxModel model = queryContext.convertToUxModel(revNumber, role);
            // false marks the save as updating an existing role, unlike the create query.
            UxAction save = UxSaveRoleQueryMeta.createAction(queryContext, false, role.getUUID(), role.getName());
            return UxReply.success(new UxModelReplyPayload(model, save));
        }
        // A null or blank UUID ends here with ROLE_UNKNOWN and an empty string as the error
        // argument.
        return UxReply.error(queryContext, CdError.create(UxErrorCode.ROLE_UNKNOWN, ""));
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // The name is null when no role was loaded, but the raw UUID is still passed on.
        reply.withUseCase(UxRoleQueryMeta.createUseCase(queryContext, uuid, role != null ? role.getName() : null));
    }
}
