/*
 * Base metadata for console queries. Every console query is authorized for any context. Its URL is
 * the console API URL, extended by the query name except for ConsoleHome.
 */
package rallemex.iccube.ux.console;

import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;

public abstract class UxConsoleQueryMeta extends UxQueryMeta {

  protected UxConsoleQueryMeta(UxConsoleConstants.QueryName name) {
    super(name);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    return true;
  }

  @Override
  public UxUrl createQueryUrl() {
    return createQueryUrl(queryName);
  }

  public static UxUrl createQueryUrl(UxConsoleConstants.QueryName queryName) {
    if (queryName == UxConsoleConstants.QueryName.ConsoleHome) {
      return UxUrlConstants.API_URL_CONSOLE;
    }
    // The enum constant's name() becomes the added path part, so renaming a constant changes its
    // URL.
    return UxUrlConstants.API_URL_CONSOLE.addPart(queryName.name());
  }

}
