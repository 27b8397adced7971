/*
 * Creates a folder in the gizmo repository for the entity type held in the inherited type field,
 * using the given path and name. The base execute first calls assertAccessRights, which requires
 * write access for the createFolder operation on that type. Only then does doExecute delegate to
 * the inherited createGizmoFolder. A denial is returned as a NOT_AUTH error and the folder is not
 * created.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityOperation;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;

public class GviCreateGizmoFolderQuery extends GviAbstractReportGizmosQuery {

    /**
     * Forwarded with name to createGizmoFolder.
     */
    private final String path;
    /**
     * Forwarded with path to createGizmoFolder.
     */
    private final String name;

    public GviCreateGizmoFolderQuery(String uuid,
                                     OlapDocsGizmoEntityType type,
                                     String path,
                                     String name) {
        super(uuid, type);

        this.path = path;
        this.name = name;
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                              >>> ACCESSORS <<<                            //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    public String getUserFriendlyTypeName() {
        // The type is rendered by its toString, so a type printing as T gives "GVI Create T
        // Folder".
        return "GVI Create " + type + " Folder";
    }

    //---------------------------------------------------------------------------//
    //                                                                           //
    //                               >>> LOGIC <<<                               //
    //                                                                           //
    //---------------------------------------------------------------------------//

    @Override
    protected void assertAccessRights(OlapRoleApplicationPermissions perms) throws OlapRoleAuthorizationException {
        // The check is specific to both the entity type and the createFolder operation, so write
        // rights for another operation or type do not satisfy it.
        assertGizmoWriteAccess(perms, type, OlapDocsGizmoEntityOperation.createFolder);
    }

    @Override
    protected GviResponse doExecute(GviQueryContext queryContext) throws OlapDocsErrorException {
        // Reached only after the license and write checks pass; repository errors thrown here are
        // mapped to GVI errors by the base execute.
        return createGizmoFolder(queryContext, type, path, name);
    }
}
