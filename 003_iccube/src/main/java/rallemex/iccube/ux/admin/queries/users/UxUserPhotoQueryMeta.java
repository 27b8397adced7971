package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

/**
 * Serves the photo of a user (by name) as raw content: used as avatar by the consoles, the users
 * table and the reports, so it needs no admin permission.
 */
public class UxUserPhotoQueryMeta extends UxAdminQueryMeta {
  public static final UxUserPhotoQueryMeta UserPhoto = new UxUserPhotoQueryMeta();

  protected UxUserPhotoQueryMeta() {
    super(UxConsoleConstants.QueryName.UserPhoto);
  }

  @Override
  public boolean isAuthorized(final UxQueryContext context) {
    // Every logged user sees the avatars (his own in the console header, the others in tables).
    return true;
  }

  @Override
  public boolean isReplyAttached() {
    // The reply is binary content, not a JSON reply.
    return true;
  }

  @Override
  public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
    // May be null: the photo of the user of the request is then returned.
    final String userName = params.getStringParameter("name");
    return new UxUserPhotoQuery(this, params.getRequestId(), userName);
  }

  /**
   * The revision of the users makes a new URL for a new photo despite the long cache header.
   */
  public UxUrl createQueryUrl(final String userName, final String revision) {
    return createQueryUrl().addParam("name", userName).addParam("revision", revision);
  }

  public UxUrl createQueryUrlForReport(final String userName, final String revision) {
    return createQueryUrlForReport().addParam("name", userName).addParam("revision", revision);
  }
}
