/*
 * Deletes a folder in the gizmo repository for the entity type held in the inherited type field,
 * at the given path. The base execute first calls assertAccessRights, which requires write access
 * for the deleteFolder operation on that type. Only then does doExecute delegate to the inherited
 * deleteGizmoFolder. A denial is returned as a NOT_AUTH error and nothing is deleted.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityOperation;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;

public class GviDeleteGizmoFolderQuery extends GviAbstractReportGizmosQuery {

    /**
     * Repository path of the folder, forwarded unchanged to deleteGizmoFolder.
     */
    private final String path;

    public GviDeleteGizmoFolderQuery(String uuid,
                                     OlapDocsGizmoEntityType type,
                                     String path) {
        super(uuid, type);

        this.path = path;
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                              >>> ACCESSORS <<<                            //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    public String getUserFriendlyTypeName() {
        // The label gives only the type, for example "GVI Delete T" for a type printing as T.
        return "GVI Delete " + type;
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                               >>> LOGIC <<<                               //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    protected void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
        // Requires the deleteFolder operation on this type specifically, not just any gizmo write
        // right.
        assertGizmoWriteAccess(perms, type, OlapDocsGizmoEntityOperation.deleteFolder);
    }

    @Override
    protected GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException {
        // Reached only after the license and write checks pass; repository errors thrown here
        // become GVI errors in the base execute.
        return deleteGizmoFolder(queryContext, type, path);
    }
}
