/*
 * Describes the user-profile console query and the client entry points around it. A shared meta
 * instance parses requests into UxUserProfileQuery and builds its URL on the admin API. When the
 * authentication service is editable, it lists upload-photo and delete-photo actions. It also
 * declares a single PNG upload for the profile photo, and static factories build the menu action
 * and the use case that UxUserProfileQuery attaches to its reply.
 */
package rallemex.iccube.ux.console.queries.profile;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxUserProfileQueryMeta extends UxConsoleQueryMeta {
    public static final UxUserProfileQueryMeta UserProfile = new UxUserProfileQueryMeta();

    protected UxUserProfileQueryMeta() {
        super(UxConsoleConstants.QueryName.UserProfile);
    }

    @Override
    public boolean isAuthorized(final UxQueryContext context) {
        // This allows a user change its profile photo even if the OlapAuthenticationService is not in editing mode.
        return true;
    }

    @Override
    public UxUrl createQueryUrl() {
        // The query name becomes the uc parameter on the admin API URL.
        return UxUrlConstants.API_URL_ADMIN.addParam("uc", queryName.name());
    }

    @Override
    public List<UxAction> createActions(final UxQueryContext context) {
        List<UxAction> actions = UxArrays.asList();

        // Both photo actions are added only when the service is editable, and otherwise the list
        // stays empty; the delete factory repeats the same check, so under this guard it does not
        // add null.
        if (context.isAuthServiceEditable()) {
            actions.add(UxUploadFileQueryMeta.createActionForUserProfilePhoto(context, null));
            actions.add(UxDeleteUserProfilePhotoQueryMeta.createAction(context));
        }

        return actions;
    }

    @Nullable
    @Override
    public UxFileUploadMeta createFileUpload(final UxQueryContext context) {
        // isAuthorized here is always true, so the upload meta depends only on UploadFile
        // authorizing the context; otherwise null means no upload is offered.
        if (isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context)) {
            UxBabylonService babylon = context.getUxBabylonService();
            // The OK/Cancel caption is translated through the Babylon service before it is placed
            // in the upload meta.
            final String okCancel = babylon.translate(
                    "action.caption.UploadFile.SCHEMAS_SCHEDULE.okCancel");

            // Allows one file at a time, typed as a user profile photo, with png passed as the
            // extension.
            return new UxFileUploadMeta(UxFileUploadCardinality.SINGLE,
                    UxFileType.USER_PROFILE_PHOTO, "png", okCancel);
        }

        return null;
    }

    @Override
    public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
        return new UxUserProfileQuery(this, params.getRequestId());
    }

    @Nullable
    public static UxAction createAction(final UxQueryContext context) {
        // Anonymous users and read-only services get no profile action, so callers must handle
        // null.
        if (context.isAuthServiceEditable() && !context.isAnonymous()) {
            UxUseCase useCase = createUseCase(context);

            return new UxActionBuilder(context, UserProfile)
                    .withUseCase(useCase)
                    .build();
        }

        return null;
    }

    public static UxUseCase createUseCase(final UxQueryContext context) {
        // The use case carries the UserProfile id from UxAdminUseCaseName, and the same builder
        // call serves both the action and the query's reply.
        return new UxUseCaseBuilder(context, UserProfile)
                .withId(UxAdminUseCaseName.UserProfile)
                .build(true);
    }
}
