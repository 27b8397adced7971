package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * To edit an existing user definition (and its photo).
 */
public class UxUserQueryMeta extends UxAbstractUserQueryMeta {
  public static final UxUserQueryMeta User = new UxUserQueryMeta();

  protected UxUserQueryMeta() {
    super(UxConsoleConstants.QueryName.User);
  }

  @Override
  public List<UxAction> createActions(final UxQueryContext context) {
    // Returns a new list on each call, and createUseCase adds the actions of the user to it.
    return UxArrays.asList();
  }

  @Override
  public @Nullable UxFileUploadMeta createFileUpload(final UxQueryContext context) {
    // The photo of the user is uploaded from this page: a single png file.
    if (isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context)) {
      final UxBabylonService babylon = context.getUxBabylonService();
      final String okCancel = babylon.translate("action.caption.UploadFile.USER_PROFILE_PHOTO.okCancel");
      return new UxFileUploadMeta(UxFileUploadCardinality.SINGLE, UxFileType.USER_PROFILE_PHOTO, "png", okCancel);
    }
    return null;
  }

  @Override
  public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
    final String uuid = params.getStringParameter("uuid");
    return new UxUserQuery(this, params.getRequestId(), uuid);
  }

  public UxUrl createQueryUrl(final @Nullable String uuid) {
    return createQueryUrl().addParam("uuid", uuid);
  }

  /**
   * The delete and photo actions are added only when a UUID is given; each may itself be null when
   * the authentication service is not editable.
   */
  public static UxUseCase createUseCase(final UxQueryContext context, final @Nullable String uuid, final @Nullable String name) {
    final List<UxAction> actions = User.createActions(context);
    if (uuid != null) {
      actions.add(UxDeleteUserQueryMeta.createAction(context, uuid, name));
      if (context.isAuthServiceEditable()) {
        actions.add(UxUploadFileQueryMeta.createActionForUserProfilePhoto(context, uuid));
      }
      actions.add(UxDeleteUserPhotoQueryMeta.createAction(context, uuid));
    }
    return new UxUseCaseBuilder(context, User)
             .withId(UxAdminUseCaseName.User)
             .withUrl(User.createQueryUrl(uuid))
             .withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxAdminUseCaseName.Users), uuid, name, UxAdminUseCaseRepository.asBookmark(User.createQueryUrl(uuid))))
             .withActions(actions)
             .build(true);
  }
}
