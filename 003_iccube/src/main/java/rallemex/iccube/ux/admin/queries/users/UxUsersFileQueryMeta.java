package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * To edit the content of the users file.
 */
public class UxUsersFileQueryMeta extends UxAbstractUserQueryMeta {
  public static final UxUsersFileQueryMeta UsersFile = new UxUsersFileQueryMeta();

  protected UxUsersFileQueryMeta() {
    super(UxConsoleConstants.QueryName.UsersFile);
  }

  @Override
  public List<UxAction> createActions(final UxQueryContext context) {
    return UxArrays.asList(UxDownloadUsersFileQueryMeta.createAction(context));
  }

  @Override
  public UxQuery parseQuery(final UxServerRequestParams params) throws UxQueryParserException {
    return new UxUsersFileQuery(this, params.getRequestId());
  }

  /**
   * Returns null when the authentication service is not editable.
   */
  @Nullable
  public static UxAction createAction(final UxQueryContext context) {
    if (!context.isAuthServiceEditable()) {
      return null;
    }
    final UxUseCase useCase = createUseCase(context);
    return new UxActionBuilder(context, UsersFile)
             .withUseCase(useCase)
             .build();
  }

  static UxUseCase createUseCase(final UxQueryContext context) {
    return new UxUseCaseBuilder(context, UsersFile)
             .withId(UxAdminUseCaseName.UsersFile)
             .build(true);
  }
}
