/*
 * Describes a search for gizmo names of one entity type under a path, matching a pattern,
 * optionally limited to folders and optionally including images. Only read access for the type is
 * required, and it is checked through the inherited assertion. Execution passes every field to the
 * inherited searchGizmoNames helper.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;

public class GviSearchGizmoNamesQuery extends GviAbstractReportGizmosQuery {
  private final String path;
  private final String pattern;
  private final boolean folderOnly;
  private final boolean withImage;

  public GviSearchGizmoNamesQuery( String uuid, OlapDocsGizmoEntityType type, String path, String pattern, boolean folderOnly, boolean withImage ) {
    super(uuid, type);
    this.path = path;
    this.pattern = pattern;
    this.folderOnly = folderOnly;
    this.withImage = withImage;
  }

  @Override
  public String getUserFriendlyTypeName() {
    return "GVI Search " + type + " Names";
  }

  @Override
  protected void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
    // Read access is enough here, whereas saving checks write access against an operation derived
    // from its mode.
    assertGizmoReadAccess(perms, type);
  }

  @Override
  protected GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException {
    return searchGizmoNames(queryContext, type, path, pattern, folderOnly, withImage);
  }
}
