/*
 * Describes the plugin list admin query, exposed through the singleton Plugins created by a
 * private constructor. It files the query under the "configuration" group. Access requires both
 * the base admin check and the monitoring-plugins permission. The single-plugin meta reuses this
 * check.
 */
package rallemex.iccube.ux.admin.queries.plugins;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxPluginsQueryMeta extends UxAdminQueryMeta {
  public static final UxPluginsQueryMeta Plugins = new UxPluginsQueryMeta();

  private UxPluginsQueryMeta() {
    super(UxConsoleConstants.QueryName.Plugins);
  }

  @Override
  public String[] getGroup() {
    // Returns a new array on each call, so callers may change it without side effects.
    return new String[]{"configuration"};
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    final OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
    // Both conditions must hold. The permissions are read before the base check runs, but they
    // only matter if that check passes.
    return super.isAuthorized(context) && perms.isMonitoringPluginsEnabled();
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    return UxArrays.asList();
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // Only the table options are parsed. This query takes no other parameter.
    UxTableOptions tableOptions = params.getTableOptions();

    return new UxPluginsQuery(this, params.getRequestId(), tableOptions);
  }
}
