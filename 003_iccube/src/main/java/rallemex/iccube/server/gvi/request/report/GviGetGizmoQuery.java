/*
 * Fetches one gizmo of a given entity type at a repository path and returns the response built by
 * the shared getGizmo helper of the gizmo base query. The constructor only stores the request
 * arguments. assertAccessRights demands read access for this specific type, and doExecute forwards
 * the stored values to the helper unchanged.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityMode;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;

import org.jetbrains.annotations.Nullable;

public class GviGetGizmoQuery extends GviAbstractReportGizmosQuery {

    /**
     * May be null; it is passed to getGizmo as is, so the helper decides what a missing mode
     * means.
     */
    @Nullable
    private final OlapDocsGizmoEntityMode mode;
    private final String path;
    private final boolean withAuthSchema;

    public GviGetGizmoQuery(String uuid,
                            @Nullable OlapDocsGizmoEntityMode mode,
                            OlapDocsGizmoEntityType type,
                            String path,
                            boolean withAuthSchema) {
        super(uuid, type);
        this.mode = mode;
        this.path = path;
        this.withAuthSchema = withAuthSchema;
    }

    @Override
    public String getUserFriendlyTypeName() {
        // type is the field set by the superclass constructor, so the name varies with the entity
        // type requested.
        return "GVI Get " + type;
    }

    @Override
    protected void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
        // Read access is checked per entity type, so a role may read one gizmo type and be refused
        // another.
        assertGizmoReadAccess(perms, type);
    }

    @Override
    protected GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException {
        // withAuthSchema is only forwarded; this class adds no logic of its own around the lookup.
        return getGizmo(queryContext, mode, type, path, withAuthSchema);
    }
}
