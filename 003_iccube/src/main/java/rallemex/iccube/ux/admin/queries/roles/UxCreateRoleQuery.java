/*
 * Builds the editor reply for a new role. A fresh role definition, prepared as an empty model, is
 * converted to a UI model stamped with the permissions service's current revision number. It is
 * returned with a save action flagged as a create, and the reply is tagged with the CreateRole use
 * case.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.authorization.definition.role.OlapRoleDefinition;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxCreateRoleQuery extends UxAbstractRoleQuery {

    public UxCreateRoleQuery(UxQueryMeta meta, OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        // Nothing is stored here; the UUID and name passed to the save action come from this
        // unsaved definition.
        OlapRoleDefinition role = new OlapRoleDefinition().setupForEmptyModel();
        IOlapPermissionsService service = queryContext.getRolePermissionsService();
        // The revision is captured from the service and passed into the model conversion together
        // with the role.
        int revNumber = service.getRevisionNumber();
        UxModel model = queryContext.convertToUxModel(revNumber, role);
        // true marks the save as creating a role, whereas UxRoleQuery passes false for an existing
        // one.
        UxAction save = UxSaveRoleQueryMeta.createAction(queryContext, true, role.getUUID(), role.getName());
        return UxReply.success(new UxModelReplyPayload(model, save));
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.CreateRole));
    }
}
