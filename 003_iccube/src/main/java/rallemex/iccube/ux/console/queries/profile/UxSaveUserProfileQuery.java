/*
 * Saves the profile that the logged-in user edited. executeQuery runs a fixed chain of checks, and
 * each one returns an error reply on failure: the authentication service must be editable, a model
 * must have been sent, a stored definition must exist for the session's user name, its UUID must
 * equal the submitted one, and the submitted name must match the session name under the service's
 * case rule. Only then are the stored roles copied onto the submitted definition and the whole
 * definition saved with the model's revision number.
 */
package rallemex.iccube.ux.console.queries.profile;

import rallemex.common.exception.CdError;
import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.users.UxUsersHelper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.console.UxConsoleQuery;

import org.jetbrains.annotations.Nullable;

public class UxSaveUserProfileQuery extends UxConsoleQuery {
    /**
     * May be null; executeQuery rejects that with USER_MISSING_DEFINITION before any conversion.
     */
    @Nullable
    private final UxModel model;

    public UxSaveUserProfileQuery(final UxQueryMeta meta, final OlapRequestId requestId, final @Nullable UxModel model) {
        super(meta, requestId);

        this.model = model;
    }

    @Override
    protected UxReply executeQuery(final UxQueryContext queryContext) {
        if (!queryContext.isAuthServiceEditable()) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.USERS_READ_ONLY));
        }

        if (model == null) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.USER_MISSING_DEFINITION));
        }

        // When the service keeps no passwords, the setup predicate answers true only for
        // NOT_REQUIRED_PASSWORD, and it is installed before the conversion below.
        boolean requiredPassword = queryContext.isUserDefinitionWithPassword();
        if (!requiredPassword) {
            queryContext.setModelTypeSetupInfo((final String p_name) -> {
                return "NOT_REQUIRED_PASSWORD".equals(p_name);
            });
        }

        final OlapUserDefinition serverModel =
                (OlapUserDefinition) queryContext.convertToServerModel(model);

        //  The current OlapAuthenticationService.
        final IOlapAuthenticationService service =
                queryContext.getAuthenticationService();

        final String userName = queryContext.getUserName();

        //  Does the user profile exists ?
        final OlapUserDefinition user = service.getUserDefinitionByName(userName);
        if (user == null) {
            //  This is an inconsistent situation.
            return UxReply.error(queryContext, CdError.create(UxErrorCode.USER_PROFILE_MISSING));
        }

        final String userUUID = user.getUUID();
        final String serverModelUUID = serverModel.getUUID();

        // A null stored UUID is rejected outright; otherwise equals is called on the stored UUID,
        // so a null submitted UUID simply fails the match.
        if (userUUID == null || !userUUID.equals(serverModelUUID)) {
            //  This is an inconsistent situation.
            return UxReply.error(queryContext, CdError.create(UxErrorCode.USER_PROFILE_UUID_MISMATCH));
        }

        //  Validates the name is the same one as the session one.
        final String serverModelName = serverModel.getName();
        // Example: a session name of Alice and a submitted name of alice pass when the service is
        // case-insensitive, but fail with USER_PROFILE_NAME_MISMATCH when it is case-sensitive.
        if (service.isUserNameCaseSensitive()) {
            if (!userName.equals(serverModelName)) {
                return UxReply.error(queryContext, CdError.create(UxErrorCode.USER_PROFILE_NAME_MISMATCH));
            }
        } else {
            if (!userName.equalsIgnoreCase(serverModelName)) {
                return UxReply.error(queryContext, CdError.create(UxErrorCode.USER_PROFILE_NAME_MISMATCH));
            }
        }

        //  Ignore roles from the user input, copy the existing ones.
        serverModel.setRoles(user.getRoles());

        //  Save the complete user definition.
        int revNumber = model.getRevNumber();
        // The revision number sent back in the model goes to the helper along with the definition;
        // a non-null result is returned as validation errors and nothing else is reported.
        UxValidationResult error = UxUsersHelper.saveUserDefinition(queryContext, serverModel, revNumber);
        if (error != null) {
            return UxReply.validationErrors(error);
        }

        return UxReply.actionSuccess();
    }
}
