package rallemex.iccube.authorizationx.flat.definition.docs;

/**
 * The access rights of a role on a doc (as given by the docs permissions of the role).
 */
public class OlapRoleFlatDocsPermissions {

    private final String roleName;

    private final boolean applyInheritedPermissions;

    private final OlapRoleFlatDocsAccessRights permissions;

    public OlapRoleFlatDocsPermissions(final String roleName, final boolean applyInheritedPermissions, final OlapRoleFlatDocsAccessRights permissions) {
        this.roleName = roleName;
        this.applyInheritedPermissions = applyInheritedPermissions;
        this.permissions = permissions;
    }

    public String getRoleName() {
        return roleName;
    }

    public boolean isApplyInheritedPermissions() {
        return applyInheritedPermissions;
    }

    public OlapRoleFlatDocsAccessRights getPermissions() {
        return permissions;
    }
}
