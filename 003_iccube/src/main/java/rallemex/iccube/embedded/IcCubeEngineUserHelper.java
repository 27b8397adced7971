/*
 * Keeps one session's principal, role permissions and server session context together. It exposes
 * them through getters, passes session destruction on to the context and prints as the principal.
 */
package rallemex.iccube.embedded;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerSessionContext;

public class IcCubeEngineUserHelper {
  private final OlapPrincipal principal;
  private final OlapRolePermissions permissions;
  private final IcCubeServerSessionContext sessionContext;

  public IcCubeEngineUserHelper(OlapPrincipal principal,
                                OlapRolePermissions permissions,
                                IcCubeServerSessionContext sessionContext) {
    this.principal = principal;
    this.permissions = permissions;
    this.sessionContext = sessionContext;
  }

  /**
   * Only forwards to the session context; the holder keeps no other state to release.
   */
  public void onSessionDestroyed() {
    sessionContext.onDestroyed();
  }

  public OlapPrincipal getPrincipal() {
    return principal;
  }

  public OlapRolePermissions getPermissions() {
    return permissions;
  }

  public IcCubeServerSessionContext getSessionContext() {
    return sessionContext;
  }

  @Override
  public String toString() {
    return principal.toString();
  }
}
