package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.pub.principal.OlapPrincipalPhoto;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxContentReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.apache.http.message.BasicHeader;
import org.jetbrains.annotations.Nullable;

/**
 * Serves the photo of a user as raw content (a blank image when the user has none).
 */
public class UxUserPhotoQuery extends UxAdminQuery {
  @Nullable
  private final String userName;

  protected UxUserPhotoQuery(final UxQueryMeta meta, final OlapRequestId requestId, final @Nullable String userName) {
    super(meta, requestId);

    this.userName = userName;
  }

  @Override
  public boolean ignoreCSRFToken() {
    // Requested by <img> elements that send no CSRF token.
    return true;
  }

  @Override
  protected UxReply executeQuery(final UxQueryContext queryContext) {
    final OlapPrincipalPhoto photo = queryContext.getUserPhoto(userName);
    return new UxContentReply(
        photo.getContentType(),
        photo.getContent(),
        new BasicHeader("Cache-Control", "public, max-age=31536000")
    );
  }
}
