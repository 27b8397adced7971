/*
 * Deletes a user definition by uuid through UxUsersHelper and turns any returned validation result
 * into validation errors.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

/**
 * To delete a user definition.
 */
public class UxDeleteUserQuery extends UxAbstractUserQuery {
  @Nullable
  private final String uuid;

  public UxDeleteUserQuery(final UxQueryMeta meta, final OlapRequestId requestId,
                           final @Nullable String uuid) {
    super(meta, requestId);

    this.uuid = uuid;
  }

  @Override
  protected UxReply doExecuteQuery(final UxQueryContext queryContext) {
    // A null or blank uuid returns action success without calling the helper. For example, a uuid
    // of "  " deletes nothing and still reports success.
    if ((uuid == null) || CdStringUtils.isNullOrBlank(uuid)) {
      return UxReply.actionSuccess();
    }

    final UxValidationResult error = UxUsersHelper.deleteUserDefinition(queryContext, uuid);
    if (error != null) {
      return UxReply.validationErrors(error);
    }

    return UxReply.actionSuccess();
  }
}
