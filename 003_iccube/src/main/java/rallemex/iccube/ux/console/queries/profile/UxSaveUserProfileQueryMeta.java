/*
 * Describes the save-user-profile console query. A shared meta instance accepts every context in
 * isAuthorized, and parseQuery reads the model request parameter into a UxSaveUserProfileQuery.
 * createAction builds the matching client action declaring that same model field, and
 * UxUserProfileQuery attaches this action to the profile it returns.
 */
package rallemex.iccube.ux.console.queries.profile;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveUserProfileQueryMeta extends UxConsoleQueryMeta {
    public static final UxSaveUserProfileQueryMeta SaveUserProfile = new UxSaveUserProfileQueryMeta();

    protected UxSaveUserProfileQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveUserProfile);
    }

    @Override
    public boolean isAuthorized(final UxQueryContext context) {
        // Authorization always passes here; the editable check instead happens in executeQuery,
        // which answers USERS_READ_ONLY.
        return true;
    }

    @Override
    public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
        // The parameter name must match the model field declared in createAction, since that field
        // is what the client sends back.
        final UxModel model = params.getModelParameter("model");
        return new UxSaveUserProfileQuery(this, params.getRequestId(), model);
    }

    @Nullable
    public static UxAction createAction(final UxQueryContext context) {
        // With a read-only authentication service no save action is offered, and callers receive
        // null.
        if (!context.isAuthServiceEditable()) {
            return null;
        }

        UxBabylonService babylon = context.getUxBabylonService();
        // The single field is typed STRING and starts with an empty value; the client fills it
        // with the edited profile.
        return new UxActionBuilder(context, SaveUserProfile)
                .withParams(
                        new UxField(babylon,
                                "model",
                                new UxFieldMeta(UxFieldTypes.STRING, false, false, true),
                                new UxFieldValue()
                        )
                )
                .build();
    }
}
