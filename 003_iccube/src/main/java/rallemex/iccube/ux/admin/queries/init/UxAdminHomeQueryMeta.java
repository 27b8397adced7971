/*
 * Describes the admin home query: it is the home query, it is allowed only when the admin app is
 * enabled, and parsing creates a UxAdminHomeQuery. Its only action is a refresh. AdminHome is the
 * single instance, since the constructor is private.
 */
package rallemex.iccube.ux.admin.queries.init;

import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxAdminHomeQueryMeta extends UxAdminQueryMeta {
  public static final UxAdminHomeQueryMeta AdminHome = new UxAdminHomeQueryMeta();

  private UxAdminHomeQueryMeta() {
    super(UxConsoleConstants.QueryName.AdminHome);
  }

  @Override
  public boolean isHome() {
    return true;
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return context.isAppAdminEnabled();
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) {
    return new UxAdminHomeQuery(this, params.getRequestId());
  }

  /**
   * A one-element list holding the refresh action built for this context.
   */
  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    return UxArrays.asList(new UxAction[]{UxRefreshQueryMeta.createAction(context)});
  }
}
