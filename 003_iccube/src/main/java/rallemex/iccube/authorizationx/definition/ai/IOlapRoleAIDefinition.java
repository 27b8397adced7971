package rallemex.iccube.authorizationx.definition.ai;

/**
 * The ai permissions of a role as defined (text); validated into a profile of type P.
 */
public interface IOlapRoleAIDefinition<P> {

    String getDefinition();

    /**
     * Parses/validates the definition for the given role (errors are kept in the profile).
     */
    P createProfile(String roleName);
}
