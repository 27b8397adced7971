/*
 * Deletes the photo of the user who sends the request. It looks up that user's definition by the
 * session's user name and, when one is found, asks UxUsersHelper to delete the photo by the user's
 * UUID.
 */
package rallemex.iccube.ux.console.queries.profile;

import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.users.UxUsersHelper;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.console.UxConsoleQuery;

public class UxDeleteUserProfilePhotoQuery extends UxConsoleQuery {
    public UxDeleteUserProfilePhotoQuery(final UxQueryMeta meta, final OlapRequestId requestId) {
        super(meta, requestId);
    }

    @Override
    protected UxReply executeQuery(final UxQueryContext queryContext) {
        IOlapAuthenticationService service = queryContext.getAuthenticationService();

        final String userName = queryContext.getUserName();
        final OlapUserDefinition user = service.getUserDefinitionByName(userName);

        // When no definition matches the name, nothing is deleted and the reply is still a
        // success, so a missing user is not reported as an error.
        if (user != null) {
            //  Delete the user's profile photo.
            UxValidationResult error = UxUsersHelper.deleteUserPhoto(queryContext, user.getUUID());
            // A non-null result from the helper means the deletion failed validation, and it is
            // sent back as validation errors instead of success.
            if (error != null) {
                return UxReply.validationErrors(error);
            }
        }

        return UxReply.actionSuccess();
    }
}
