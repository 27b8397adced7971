/*
 * Moves or renames a single gizmo of one entity type, with an overwrite flag, by delegating to the
 * moveGizmo helper of the gizmo base query. As in the folder move, blank target name and path
 * values are turned into null at construction. Access needs write rights for the move operation on
 * that type. doExecute forwards every stored value in the order the helper expects.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityOperation;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;

import org.jetbrains.annotations.Nullable;

public class GviMoveGizmoQuery extends GviAbstractReportGizmosQuery {

    /**
     * Forwarded to moveGizmo to say whether an existing gizmo at the target may be replaced.
     */
    private final boolean overwrite;
    private final String path;
    @Nullable
    private final String nameTo;
    @Nullable
    private final String pathTo;

    public GviMoveGizmoQuery(String uuid,
                             OlapDocsGizmoEntityType type,
                             boolean overwrite,
                             String path,
                             @Nullable String nameTo,
                             @Nullable String pathTo) {
        super(uuid, type);
        this.overwrite = overwrite;
        this.path = path;
        // Blank input becomes null: "" or "   " leaves nameTo unset, so the helper treats the
        // target name as not given.
        this.nameTo = CdStringUtils.isNotNullAndNotBlank(nameTo) ? nameTo : null;
        this.pathTo = CdStringUtils.isNotNullAndNotBlank(pathTo) ? pathTo : null;
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "GVI Move " + type;
    }

    @Override
    protected void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
        // The move operation is distinct from moveFolder, so moving a folder needs its own grant.
        assertGizmoWriteAccess(perms, type, OlapDocsGizmoEntityOperation.move);
    }

    @Override
    protected GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException {
        return moveGizmo(queryContext, type, overwrite, path, nameTo, pathTo);
    }
}
