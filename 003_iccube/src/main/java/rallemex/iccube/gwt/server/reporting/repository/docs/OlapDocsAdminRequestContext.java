/*
 * Request context with a fixed administrator identity: an internal principal named "administrator"
 * with the English locale. Every admin and creator check returns true, and web dashboards
 * auto-install is reported as off.
 */
package rallemex.iccube.gwt.server.reporting.repository.docs;

import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.pub.principal.OlapInternalPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipal;

import java.util.Locale;

public class OlapDocsAdminRequestContext implements IOlapDocsRequestContext {

  /**
   * Created once per context instance, so every getUser call returns the same principal object.
   */
  private final OlapPrincipal principal = new OlapInternalPrincipal("icCube", "administrator", Locale.ENGLISH);

  public OlapDocsAdminRequestContext() {
  }

  @Override
  public boolean isWebDashboardsAutoInstall() {
    return false;
  }

  @Override
  public OlapPrincipal getUser() {
    return principal;
  }

  @Override
  public boolean isAdministrator() {
    return true;
  }

  @Override
  public boolean isDocAdministrator() {
    return true;
  }

  @Override
  public boolean isAppCreator() {
    return true;
  }
}
