/*
 * Metadata for deleting a user photo. parseQuery reads the "uuid" request parameter into a
 * UxDeleteUserPhotoQuery, and createQueryUrl writes that same "uuid" parameter, so the two names
 * must stay identical. createAction builds the console action behind an OK/Cancel confirmation.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteUserPhotoQueryMeta extends UxAbstractUserQueryMeta {
  public static final UxDeleteUserPhotoQueryMeta DeleteUserPhoto = new UxDeleteUserPhotoQueryMeta();

  protected UxDeleteUserPhotoQueryMeta() {
    super(UxConsoleConstants.QueryName.DeleteUserPhoto);
  }

  @Override
  public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
    // May yield null when the parameter is absent; the query then replies with success without
    // deleting anything.
    final String uuid = params.getStringParameter("uuid");
    return new UxDeleteUserPhotoQuery(this, params.getRequestId(), uuid);
  }

  public UxUrl createQueryUrl(final String uuid) {
    return createQueryUrl().addParam("uuid", uuid);
  }

  @Nullable
  public static UxAction createAction(final UxQueryContext context, final String uuid) {
    if (!context.isAuthServiceEditable()) {
      return null;
    }
    final UxUrl url = DeleteUserPhoto.createQueryUrl(uuid);
    return new UxActionBuilder(context, DeleteUserPhoto)
             .withOkCancel()
             .withUrl(url)
             .build();
  }
}
