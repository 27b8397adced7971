/*
 * Describes the tenants list query through the shared Tenants instance. Parsing builds a
 * UxTenantsQuery from the request id and any table options. The action bar depends on whether the
 * auth service can be edited. If it can, the bar offers refresh, create tenant and open the
 * tenants file; if not, it offers no actions at all.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.List;

public class UxTenantsQueryMeta extends UxAbstractTenantQueryMeta {
  public static final UxTenantsQueryMeta Tenants = new UxTenantsQueryMeta();

  protected UxTenantsQueryMeta() {
    super(UxConsoleConstants.QueryName.Tenants);
  }

  /**
   * When the auth service cannot be edited, this returns an empty list, so even refresh is hidden.
   * Otherwise the actions appear in a fixed order: refresh, create tenant, tenants file.
   */
  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    if (!context.isAuthServiceEditable()) {
      return new ArrayList<>();
    }

    return UxArrays.asList(
        UxRefreshQueryMeta.createAction(context),
        UxCreateTenantQueryMeta.createAction(context),
        UxTenantsFileQueryMeta.createAction(context));
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // The options may be absent; UxTenantsQuery then falls back to its defaults.
    UxTableOptions tableOptions = params.getTableOptions();
    return new UxTenantsQuery(this, params.getRequestId(), tableOptions);
  }
}
