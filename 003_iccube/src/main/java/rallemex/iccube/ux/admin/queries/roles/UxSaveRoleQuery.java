/*
 * Saves one role definition sent by the UI. The query declares itself for all schemas and asks for
 * a write lock on schema access. Execution converts the UI model into a server role definition,
 * checks the caller may edit that role, then hands the definition and the model's revision number
 * to UxRolesHelper and maps its result to a reply.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.common.exception.CdError;
import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

public class UxSaveRoleQuery extends UxAbstractRoleQuery {
    @Nullable
    private final UxModel model;

    public UxSaveRoleQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxModel model) {
        super(meta, requestId);
        this.model = model;
    }

    @Override
    public boolean isForAllSchemas() {
        return true;
    }

    @Override
    public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
        return IcCubeSchemaAccessLockMode.WRITE;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        // A request without a "model" parameter yields a null model, which ends here with a
        // ROLE_MISSING_DEFINITION error reply.
        if (model == null) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.ROLE_MISSING_DEFINITION));
        }

        // The cast assumes the context converts a role model into an OlapRoleDefinition; any other
        // result would throw ClassCastException.
        OlapRoleDefinition serverModel = (OlapRoleDefinition) queryContext.convertToServerModel(model);

        // If the caller may not edit this role's UUID, the method returns a success reply and
        // nothing is saved.
        if (!queryContext.canEditOwnsRole(serverModel.getUUID())) {
            return UxReply.actionSuccess();
        }

        // The revision number comes from the UI model, not from the converted definition, and is
        // passed alongside it to the save.
        int revNumber = model.getRevNumber();

        UxValidationResult error = UxRolesHelper.saveRoleDefinition(queryContext, serverModel, revNumber);

        // A non-null result holds validation errors, which are returned instead of success.
        if (error != null) {
            return UxReply.validationErrors(error);
        }

        return UxReply.actionSuccess();
    }
}
