/*
 * Loads the logged-in user's own definition and returns it as an editable model together with the
 * save action. Read-only authentication services and missing definitions are refused with error
 * replies. It then marks which model parts are read-only and converts the definition using the
 * service's current revision number. The reply is also tagged with the user-profile use case built
 * by UxUserProfileQueryMeta.
 */
package rallemex.iccube.ux.console.queries.profile;

import rallemex.common.exception.CdError;
import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.console.UxConsoleQuery;

public class UxUserProfileQuery extends UxConsoleQuery {
    public UxUserProfileQuery(final UxQueryMeta meta, final OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQuery(final UxQueryContext queryContext) {
        if (!queryContext.isAuthServiceEditable()) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.USERS_READ_ONLY));
        }

        IOlapAuthenticationService service = queryContext.getAuthenticationService();

        final String userName = queryContext.getUserName();
        final OlapUserDefinition user = service.getUserDefinitionByName(userName);

        if (user == null) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.USER_MISSING_DEFINITION));
        }

        //  Create the model based on the data.
        int revNumber = service.getRevisionNumber();

        boolean requiredPassword = queryContext.isUserDefinitionWithPassword();
        // Prevent password editing as the OlapAuthenticationService does not support it.
        if (!requiredPassword) {
            // Both predicates mark the name and roles read-only, which matches the save query
            // forcing the stored roles and rejecting a changed name; they differ only in the
            // password flag.
            queryContext.setModelTypeSetupInfo((final String p_name) -> {
                return "NAME_READONLY".equals(p_name) ||
                        "ROLES_READONLY".equals(p_name) ||
                        "NOT_REQUIRED_PASSWORD".equals(p_name);
            });
        }
        // The OlapAuthenticationService supports password editing: the password is optional in the user profile.
        else {
            queryContext.setModelTypeSetupInfo((final String p_name) -> {
                return "NAME_READONLY".equals(p_name) ||
                        "ROLES_READONLY".equals(p_name) ||
                        "OPTIONAL_PASSWORD".equals(p_name);
            });
        }

        // The revision number comes from the service, not the user, and travels inside the model;
        // UxSaveUserProfileQuery reads it back with getRevNumber when saving.
        final UxModel model = queryContext.convertToUxModel(revNumber, user);

        //  Managed action.
        final UxAction save = UxSaveUserProfileQueryMeta.createAction(queryContext);

        return UxReply.success(new UxModelReplyPayload(model, save));
    }

    @Override
    protected void attachUseCase(final UxQueryContext queryContext, final UxPayloadReply reply) {
        reply.withUseCase(UxUserProfileQueryMeta.createUseCase(queryContext));
    }
}
