/*
 * Metadata for deleting a user. parseQuery reads the "uuid" request parameter into a
 * UxDeleteUserQuery, and createQueryUrl emits that same parameter name. createAction builds a
 * confirmation action whose prompt takes the user's name and which, after deletion, continues to
 * the Users use case.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

/**
 * To delete a user definition.
 */
public class UxDeleteUserQueryMeta extends UxAbstractUserQueryMeta {
  public static final UxDeleteUserQueryMeta DeleteUser = new UxDeleteUserQueryMeta();

  protected UxDeleteUserQueryMeta() {
    super(UxConsoleConstants.QueryName.DeleteUser);
  }

  @Override
  public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
    final String uuid = params.getStringParameter("uuid");
    return new UxDeleteUserQuery(this, params.getRequestId(), uuid);
  }

  public UxUrl createQueryUrl(final String uuid) {
    return createQueryUrl().addParam("uuid", uuid);
  }

  @Nullable
  public static UxAction createAction(final UxQueryContext context, final String uuid,
                                      final @Nullable String name) {
    // Returns null when the authentication service is read-only, so no delete action is offered.
    if (!context.isAuthServiceEditable()) {
      return null;
    }

    final UxUrl url = DeleteUser.createQueryUrl(uuid);
    // The name, which may be null, is handed to the OK/Cancel confirmation as its parameter. The
    // continuation then leads to the Users use case once the deletion has run.
    return new UxActionBuilder(context, DeleteUser)
             .withOkCancelWithParam(name)
             .withUrl(url)
             .withContinuation(context.getUseCase(UxAdminUseCaseName.Users))
             .build();
  }
}
