package rallemex.iccube.authorizationx.definition.docs;

/**
 * The docs permissions of a role as defined (text); validated into a profile of type P.
 */
public interface IOlapRoleDocsDefinition<P> {

    String getDefinition();

    /**
     * Parses/validates the definition for the given role (errors are kept in the profile).
     */
    P createProfile(String roleName);
}
