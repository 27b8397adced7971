package rallemex.iccube.authorizationx.definition.schemas;

/**
 * The schemas permissions of a role as defined (text); turned into permissions by a builder of type B.
 */
public interface IOlapRoleSchemasDefinition<B> {

    String getDefinition();

    B createPermissionBuilder(String roleName);
}
