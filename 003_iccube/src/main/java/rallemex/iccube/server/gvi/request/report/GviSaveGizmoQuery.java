/*
 * Describes one request to save a gizmo of a given entity type under a path, with its content, an
 * optional name, an overwrite flag and a save mode. Access is checked through the inherited
 * write-access assertion. Execution then passes every field unchanged to the inherited saveGizmo
 * helper, which produces the response.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoSaveMode;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;

import org.jetbrains.annotations.Nullable;

public class GviSaveGizmoQuery extends GviAbstractReportGizmosQuery {
  private final String path;
  private final String content;
  private final boolean overwrite;
  /**
   * Optional; may be null, and is handed to saveGizmo as it is.
   */
  @Nullable
  private final String name;
  private final OlapDocsGizmoSaveMode mode;

  public GviSaveGizmoQuery( String uuid, OlapDocsGizmoEntityType type,
                            String path, String content, boolean overwrite, @Nullable String name, OlapDocsGizmoSaveMode mode) {
    super(uuid, type);
    this.path = path;
    this.content = content;
    this.overwrite = overwrite;
    this.name = name;
    this.mode = mode;
  }

  @Override
  public String getUserFriendlyTypeName() {
    return "GVI Save " + type;
  }

  @Override
  protected void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
    // The write check is made against the operation that the save mode maps to, not against a
    // fixed operation.
    assertGizmoWriteAccess(perms, type, mode.toOperation());
  }

  @Override
  protected GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException {
    // Argument order here differs from the field order, with mode and overwrite before path.
    return saveGizmo(queryContext, type, mode, overwrite, path, name, content);
  }
}
