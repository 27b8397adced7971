/*
 * Lists the names of gizmos of one entity type under a path, optionally with images, by delegating
 * to the listGizmoNames helper of the gizmo base query. It requires the same per-type read access
 * as fetching a single gizmo. All request values are stored at construction and forwarded
 * unchanged when the query runs.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;

public class GviListGizmoNamesQuery extends GviAbstractReportGizmosQuery {

    private final String path;
    /**
     * Forwarded as the flag that asks listGizmoNames to include each gizmo's image along with its
     * name.
     */
    private final boolean withImage;

    public GviListGizmoNamesQuery(String uuid,
                                  OlapDocsGizmoEntityType type,
                                  String path,
                                  boolean withImage) {
        super(uuid, type);
        this.path = path;
        this.withImage = withImage;
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "GVI List " + type + " Names";
    }

    @Override
    protected void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
        // The same type-based read check as single-gizmo fetches, so listing never needs more
        // rights than reading.
        assertGizmoReadAccess(perms, type);
    }

    @Override
    protected GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException {
        // path is passed as given, and no blank or null normalisation happens here, unlike the
        // move queries.
        return listGizmoNames(queryContext, type, path, withImage);
    }
}
