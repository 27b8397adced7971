/*
 * Deletes the photo of one user, identified by the uuid taken from the request.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

public class UxDeleteUserPhotoQuery extends UxAbstractUserQuery {
  @Nullable
  private final String uuid;

  public UxDeleteUserPhotoQuery(final UxQueryMeta meta, final OlapRequestId requestId,
                                final @Nullable String uuid) {
    super(meta, requestId);

    this.uuid = uuid;
  }

  @Override
  protected UxReply doExecuteQuery(final UxQueryContext queryContext) {
    // A missing uuid is not treated as an error: nothing is deleted and the reply is still an
    // action success. A non-null result from the helper is returned as validation errors instead.
    if (uuid != null) {
      final UxValidationResult error = UxUsersHelper.deleteUserPhoto(queryContext, uuid);
      if (error != null) {
        return UxReply.validationErrors(error);
      }
    }
    return UxReply.actionSuccess();
  }
}
