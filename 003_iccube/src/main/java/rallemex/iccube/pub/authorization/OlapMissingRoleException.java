package rallemex.iccube.pub.authorization;

import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;

import org.jetbrains.annotations.Nullable;

/**
 * The role of a user is not defined.
 */
public class OlapMissingRoleException extends OlapPermissionsException {
    private static final long serialVersionUID = 6095372994541474032L;

    public OlapMissingRoleException(@Nullable final String userName, final String roleName) {
        super(userName, OlapRoleDefinitionErrorCode.ROLE_MISSING, userName, roleName);
    }
}
