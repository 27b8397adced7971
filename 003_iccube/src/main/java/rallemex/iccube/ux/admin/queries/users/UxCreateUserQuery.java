/*
 * Builds the editing model for a new, empty user definition and returns it together with a save
 * action, so the client gets a form and the means to submit it. The model is converted with the
 * authentication service's current revision number, and UxSaveUserQuery later reads a revision
 * number back from the submitted model.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.pub.authentication.IOlapAuthenticationService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;

/**
 * To create the model of a new user definition.
 */
public class UxCreateUserQuery extends UxAbstractUserQuery {
  public UxCreateUserQuery(final UxQueryMeta meta, final OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  protected UxReply doExecuteQuery(final UxQueryContext queryContext) {
    final OlapUserDefinition user = new OlapUserDefinition().setupForEmptyModel();
    final IOlapAuthenticationService service = queryContext.getAuthenticationService();
    // Read before conversion so the model carries the revision the service was at when the form
    // was produced.
    final int revNumber = service.getRevisionNumber();
    final boolean requiredPassword = queryContext.isUserDefinitionWithPassword();
    // When user definitions do not need a password, the setup info matches only the
    // "NOT_REQUIRED_PASSWORD" type. This must be set before convertToUxModel below, because the
    // conversion is what reads it.
    if (!requiredPassword) {
      queryContext.setModelTypeSetupInfo(type -> "NOT_REQUIRED_PASSWORD".equals(type));
    }
    final UxModel model = queryContext.convertToUxModel(revNumber, user);
    // navigateTo is true, so after a successful save the continuation opens this new user, using
    // the uuid and name of the empty definition built above.
    final UxAction save = UxSaveUserQueryMeta.createAction(queryContext, true, user.getUUID(), user.getName());
    return UxReply.success(new UxModelReplyPayload(model, save));
  }

  @Override
  protected void attachUseCase(final UxQueryContext queryContext, final UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.CreateUser));
  }
}
