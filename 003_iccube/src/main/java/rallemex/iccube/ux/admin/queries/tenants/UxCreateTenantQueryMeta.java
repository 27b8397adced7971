/*
 * Meta for the create-tenant query. It exposes a shared instance, marks the query as a create, and
 * parses any request into a UxCreateTenantQuery that needs only the request id. It also builds the
 * action that opens the create form, tied to the CreateTenant use case.
 */
package rallemex.iccube.ux.admin.queries.tenants;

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

public class UxCreateTenantQueryMeta extends UxAbstractTenantQueryMeta {
  public static final UxCreateTenantQueryMeta CreateTenant = new UxCreateTenantQueryMeta();

  /**
   * Protected constructor; callers use the CreateTenant instance.
   */
  protected UxCreateTenantQueryMeta() {
    super(UxConsoleConstants.QueryName.CreateTenant);
  }

  @Override
  public boolean isCreate() {
    return true;
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // No request parameters besides the request id are read, since the query starts from an empty
    // tenant.
    return new UxCreateTenantQuery(this, params.getRequestId());
  }

  /**
   * Declared nullable; whatever the builder returns is passed through unchanged.
   */
  public static @Nullable UxAction createAction(UxQueryContext context) {
    UxUseCase useCase = context.getUseCase(UxAdminUseCaseName.CreateTenant);

    return new UxActionBuilder(context, CreateTenant).withPlacement(8).withUseCase(useCase).build();
  }
}
