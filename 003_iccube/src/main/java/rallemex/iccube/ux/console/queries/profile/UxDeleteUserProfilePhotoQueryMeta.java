/*
 * Describes the delete-profile-photo console query: one shared meta instance parses each request
 * into a UxDeleteUserProfilePhotoQuery carrying only the request id. A createAction factory offers
 * the action with an OK/Cancel step.
 */
package rallemex.iccube.ux.console.queries.profile;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteUserProfilePhotoQueryMeta extends UxConsoleQueryMeta {
    public static final UxDeleteUserProfilePhotoQueryMeta DeleteUserProfilePhoto = new UxDeleteUserProfilePhotoQueryMeta();

    protected UxDeleteUserProfilePhotoQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteUserProfilePhoto);
    }

    /**
     * Returns true for every context, so a direct request is accepted whatever state the
     * authentication service is in.
     */
    @Override
    public boolean isAuthorized(final UxQueryContext context) {
        // This allows a user change its profile photo even if the OlapAuthenticationService is not in editing mode.
        return true;
    }

    @Override
    public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
        return new UxDeleteUserProfilePhotoQuery(this, params.getRequestId());
    }

    @Nullable
    public static UxAction createAction(final UxQueryContext context) {
        // When the authentication service is not editable, no action is offered and null is
        // returned, even though isAuthorized would still accept the query itself.
        if (!context.isAuthServiceEditable()) {
            return null;
        }

        // The action carries an OK/Cancel step and no parameters, since the query needs only the
        // request id.
        return new UxActionBuilder(context, DeleteUserProfilePhoto)
                .withOkCancel()
                .build();
    }
}
