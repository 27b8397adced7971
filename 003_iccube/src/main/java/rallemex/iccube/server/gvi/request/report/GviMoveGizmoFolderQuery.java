/*
 * Moves or renames a gizmo folder of one entity type by delegating to the moveGizmoFolder helper
 * of the gizmo base query. The constructor turns blank target values into null, so the helper sees
 * either a real value or null, never an empty or whitespace string. Access needs write rights for
 * the moveFolder operation on that type.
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

public class GviMoveGizmoFolderQuery extends GviAbstractReportGizmosQuery {

    private final String path;
    @Nullable
    private final String nameTo;
    @Nullable
    private final String pathTo;

    public GviMoveGizmoFolderQuery(String uuid,
                                   OlapDocsGizmoEntityType type,
                                   String path,
                                   @Nullable String nameTo,
                                   @Nullable String pathTo) {
        super(uuid, type);
        this.path = path;
        // A blank value counts as absent: for example, "  " or "" for nameTo is stored as null,
        // while "archive" is kept.
        this.nameTo = CdStringUtils.isNotNullAndNotBlank(nameTo) ? nameTo : null;
        // The same normalisation applies to the target path, so the target name and target path
        // can each be left unset on their own.
        this.pathTo = CdStringUtils.isNotNullAndNotBlank(pathTo) ? pathTo : null;
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "GVI Move " + type + " Folder";
    }

    @Override
    protected void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
        // Checks against moveFolder rather than move, so folder moves and single-gizmo moves can
        // be granted separately.
        assertGizmoWriteAccess(perms, type, OlapDocsGizmoEntityOperation.moveFolder);
    }

    @Override
    protected GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException {
        // The source path is not normalised and is passed through exactly as received.
        return moveGizmoFolder(queryContext, type, path, nameTo, pathTo);
    }
}
