/*
 * Meta for the delete-tenant query. createQueryUrl puts the tenant UUID in a uuid parameter, and
 * parseQuery reads it back as an optional value. createAction builds a confirmation action that
 * shows the tenant name and then continues to the Tenants use case. createActions returns an empty
 * list, so deletion is offered only through per-tenant actions built by createAction.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDeleteTenantQueryMeta extends UxAbstractTenantQueryMeta {
  public static final UxDeleteTenantQueryMeta DeleteTenant = new UxDeleteTenantQueryMeta();

  protected UxDeleteTenantQueryMeta() {
    super(UxConsoleConstants.QueryName.DeleteTenant);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // Empty list, so no generic delete action is listed for this query.
    return UxArrays.asList();
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // Optional parameter: it may be null, and UxDeleteTenantQuery treats null or blank as a no-op.
    String uuid = params.getStringParameter("uuid");

    return new UxDeleteTenantQuery(this, params.getRequestId(), uuid);
  }

  /**
   * The "uuid" key must match the one parseQuery reads, or the delete would see no UUID and do
   * nothing.
   */
  public UxUrl createQueryUrl(String uuid) {
    return createQueryUrl().addParam("uuid", uuid);
  }

  /**
   * name may be null; it is only used as the parameter of the ok/cancel confirmation.
   */
  public static UxAction createAction(UxQueryContext context, String uuid, @Nullable String name) {
    UxUrl url = DeleteTenant.createQueryUrl(uuid);
    return new UxActionBuilder(context, DeleteTenant)
            .withOkCancelWithParam(name)
            .withUrl(url)
            .withContinuation(context.getUseCase(UxAdminUseCaseName.Tenants))
            .build();
  }
}
