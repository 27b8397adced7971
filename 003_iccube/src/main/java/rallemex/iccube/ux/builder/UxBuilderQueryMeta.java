/*
 * Query metadata shared by builder queries. A query is authorized only when the role's application
 * permissions enable the builder. Its URL is the builder API URL, and every query except
 * BuilderHome adds a "uc" parameter that names it.
 */
package rallemex.iccube.ux.builder;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants.QueryName;

public abstract class UxBuilderQueryMeta extends UxQueryMeta {
  protected UxBuilderQueryMeta(QueryName name) { super(name); }

  /**
   * Returns whether the given query context is authorized to execute this query
   */
  @Override
  public boolean isAuthorized(UxQueryContext context) {
    OlapRoleApplicationPermissions perms = context.getApplicationPermissions();
    return perms.isBuilderEnabled();
  }

  @Override
  public UxUrl createQueryUrl() { return createQueryUrl(queryName); }

  public static UxUrl createQueryUrl(QueryName queryName) {
    // BuilderHome maps to the bare builder URL; any other name, say N, yields that URL with uc=N.
    if (queryName == QueryName.BuilderHome) {
      return UxUrlConstants.API_URL_BUILDER;
    }
    return UxUrlConstants.API_URL_BUILDER.addParam("uc", queryName.name());
  }
}
