package rallemex.iccube.gwt.server.reporting.model;

import java.io.Serializable;

/**
 * Permissions given on a doc or a label to a role ("<everybody>" for all users).
 */
public class OlapDocsSharing implements Serializable {
    private static final long serialVersionUID = 2306813960414335284L;

    private String roleName;
    private OlapDocsPermissions permissions;

    protected OlapDocsSharing() {
    }

    public OlapDocsSharing(String roleName, OlapDocsPermissions permissions) {
        this.roleName = roleName;
        this.permissions = permissions;
    }

    public String getRoleName() {
        return roleName;
    }

    public OlapDocsPermissions getPermissions() {
        return permissions;
    }
}
