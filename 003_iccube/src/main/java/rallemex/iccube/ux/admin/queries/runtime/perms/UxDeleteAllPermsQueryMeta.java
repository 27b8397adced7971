/*
 * Single meta for the delete-all-permissions action. It parses each request into a
 * UxDeleteAllPermsQuery and builds an OK/Cancel action that continues to the AllPerms use case
 * afterwards.
 */
package rallemex.iccube.ux.admin.queries.runtime.perms;

import rallemex.iccube.ux.admin.queries.roles.UxAbstractRoleQueryMeta;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteAllPermsQueryMeta extends UxAbstractRoleQueryMeta {
  public static final UxDeleteAllPermsQueryMeta DeleteAllPerms = new UxDeleteAllPermsQueryMeta();

  protected UxDeleteAllPermsQueryMeta() {
    super(UxConsoleConstants.QueryName.DeleteAllPerms);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // This check does not call super.isAuthorized; it needs an administrator and available roles.
    return context.isAdministrator() && context.isRolesAvailable();
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    return new UxDeleteAllPermsQuery(this, params.getRequestId());
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context) {
    // The action goes through an OK/Cancel step before it runs, then continues to the AllPerms use
    // case.
    return new UxActionBuilder(context, DeleteAllPerms)
      .withOkCancel()
      .withContinuation(context.getUseCase(UxAdminUseCaseName.AllPerms))
      .build();
  }

}
