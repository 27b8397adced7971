/*
 * Defines the admin query meta that turns a request carrying a required "uuid" parameter into a
 * UxDeletePermsQuery. It also builds the confirmation action that points at that uuid and then
 * continues to the AllPerms use case. The shared instance DeletePerms is what the static
 * createAction uses both for the URL and for the action itself.
 */
package rallemex.iccube.ux.admin.queries.runtime.perms;

import rallemex.iccube.ux.admin.queries.roles.UxAbstractRoleQueryMeta;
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

public class UxDeletePermsQueryMeta extends UxAbstractRoleQueryMeta {
  public static final UxDeletePermsQueryMeta DeletePerms = new UxDeletePermsQueryMeta();

  protected UxDeletePermsQueryMeta() {
    super(UxConsoleConstants.QueryName.DeletePerms);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Both checks must pass, so a non-administrator, or an administrator in a context where roles
    // are not available, is refused.
    return context.isAdministrator() && context.isRolesAvailable();
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // The uuid is read as a required parameter, and parsing is declared to throw
    // UxQueryParserException.
    final String uuid = params.getExistingStringParameter("uuid");

    return new UxDeletePermsQuery(this, params.getRequestId(), uuid);
  }

  public UxUrl createQueryUrl(String uuid) {
    return createQueryUrl().addParam("uuid", uuid);
  }

  @Nullable
  public static UxAction createAction(UxQueryContext context, String uuid, String name) {
    final UxUrl url = DeletePerms.createQueryUrl(uuid);

    // The entry name goes to withOkCancelWithParam so the confirmation can show it, and the
    // continuation is the AllPerms use case, not the page of the entry being acted on.
    return new UxActionBuilder(context, DeletePerms)
        .withOkCancelWithParam(name)
        .withUrl(url)
        .withContinuation(context.getUseCase(UxAdminUseCaseName.AllPerms))
        .build();
  }
}
