package rallemex.iccube.ux.admin.queries.users;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

/**
 * Loads an existing user by UUID for editing; the user found is kept so attachUseCase can use its
 * name.
 */
public class UxUserQuery extends UxAbstractUserQuery {
  @Nullable
  private final String uuid;
  @Nullable
  private OlapUserDefinition user;

  public UxUserQuery(final UxQueryMeta meta, final OlapRequestId requestId, final @Nullable String uuid) {
    super(meta, requestId);

    this.uuid = uuid;
  }

  @Override
  protected UxReply doExecuteQuery(final UxQueryContext queryContext) {
    if (uuid == null || CdStringUtils.isNullOrBlank(uuid)) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.USER_UNKNOWN, ""));
    }

    final IOlapAuthenticationService service = queryContext.getAuthenticationService();
    // The revision is read before the user is looked up, and it goes into the model built below.
    final int revNumber = service.getRevisionNumber();

    final OlapUserDefinition found = service.getUserDefinitionByUUID(uuid);
    if (found == null) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.USER_UNKNOWN, uuid));
    }

    // In multi-tenant mode only the users of the current tenant are visible (as in the users list).
    if (queryContext.isWithMultiTenant()) {
      final OlapTenant tenant = queryContext.asRuntimeContext().getDirectoriesResolved().getTenant();
      if (tenant != null && !tenant.getName().equals(found.getTenant())) {
        return UxReply.error(queryContext, CdError.create(UxErrorCode.USER_UNKNOWN, uuid));
      }
    }
    user = found;

    // An existing user keeps its password when none is typed (see UxUsersHelper), so the password
    // is optional here; without password support it is not shown at all.
    if (queryContext.isUserDefinitionWithPassword()) {
      queryContext.setModelTypeSetupInfo(type -> "OPTIONAL_PASSWORD".equals(type));
    } else {
      queryContext.setModelTypeSetupInfo(type -> "NOT_REQUIRED_PASSWORD".equals(type));
    }

    final UxModel model = queryContext.convertToUxModel(revNumber, found.copyForUX());
    final UxAction save = UxSaveUserQueryMeta.createAction(queryContext, false, found.getUUID(), found.getName());
    return UxReply.success(new UxModelReplyPayload(model, save));
  }

  @Override
  protected void attachUseCase(final UxQueryContext queryContext, final UxPayloadReply reply) {
    // user stays null if the lookup failed, so the use case then gets no name.
    reply.withUseCase(UxUserQueryMeta.createUseCase(queryContext, uuid, user != null ? user.getName() : null));
  }
}
