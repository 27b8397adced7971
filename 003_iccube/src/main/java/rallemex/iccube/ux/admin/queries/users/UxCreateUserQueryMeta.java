/*
 * Metadata for the create-user query. A single shared instance, CreateUser, marks the query as a
 * create operation and parses a request into a UxCreateUserQuery that needs only the request id.
 * It also builds the console action that launches that query.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

/**
 * To create the model of a new user definition.
 */
public class UxCreateUserQueryMeta extends UxAbstractUserQueryMeta {
  /**
   * Shared instance used both as the query metadata and as the target of createAction.
   */
  public static final UxCreateUserQueryMeta CreateUser = new UxCreateUserQueryMeta();

  protected UxCreateUserQueryMeta() {
    super(UxConsoleConstants.QueryName.CreateUser);
  }

  @Override
  public boolean isCreate() {
    return true;
  }

  @Override
  public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
    return new UxCreateUserQuery(this, params.getRequestId());
  }

  @Nullable
  public static UxAction createAction(final UxQueryContext context) {
    if (!context.isAuthServiceEditable()) {
      return null;
    }
    final UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.CreateUser);
    return new UxActionBuilder(context, CreateUser)
             .withPlacement(8)
             .withUseCase(useCase)
             .build();
  }
}
