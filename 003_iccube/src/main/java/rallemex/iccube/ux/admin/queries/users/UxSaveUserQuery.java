/*
 * Saves a user definition submitted as a UI model. The model is converted to a server-side
 * OlapUserDefinition and stored through UxUsersHelper together with the model's revision number.
 * Any validation result returned by the helper becomes validation errors; otherwise the reply is
 * an action success.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.common.exception.CdError;
import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

/**
 * To save the model of a user definition.
 */
@SuppressWarnings("UnusedReturnValue")
public class UxSaveUserQuery extends UxAbstractUserQuery {
  @Nullable
  private final UxModel model;

  public UxSaveUserQuery(final UxQueryMeta meta, final OlapRequestId requestId,
                         final @Nullable UxModel model) {
    super(meta, requestId);

    this.model = model;
  }

  @Override
  protected UxReply doExecuteQuery(final UxQueryContext queryContext) {
    // With no model there is nothing to convert, so the reply is a USER_MISSING_DEFINITION error
    // and the helper is never called.
    if (model == null) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.USER_MISSING_DEFINITION));
    }

    final boolean requiredPassword = queryContext.isUserDefinitionWithPassword();
    // Uses the same password setup as UxCreateUserQuery so that the submitted model converts back
    // the way the form was built. It must run before convertToServerModel.
    if (!requiredPassword) {
      queryContext.setModelTypeSetupInfo(type -> "NOT_REQUIRED_PASSWORD".equals(type));
    }

    final OlapUserDefinition serverModel = (OlapUserDefinition) queryContext.convertToServerModel(model);
    // The revision comes from the submitted model, not from the service's current state. For
    // example, a form created at revision 5 is saved with 5 even if the service has moved on
    // since.
    final int revNumber = model.getRevNumber();
    final UxValidationResult error = UxUsersHelper.saveUserDefinition(queryContext, serverModel, revNumber);
    if (error != null) {
      return UxReply.validationErrors(error);
    }
    return UxReply.actionSuccess();
  }
}
