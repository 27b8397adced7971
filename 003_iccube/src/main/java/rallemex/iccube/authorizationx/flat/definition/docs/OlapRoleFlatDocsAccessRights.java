package rallemex.iccube.authorizationx.flat.definition.docs;

/**
 * Access rights of a role on the docs below a path.
 */
public enum OlapRoleFlatDocsAccessRights {
    NONE,
    READ,
    WRITE
}
