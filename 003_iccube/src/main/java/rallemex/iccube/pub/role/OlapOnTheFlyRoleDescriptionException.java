package rallemex.iccube.pub.role;

import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;
import rallemex.iccube.pub.authorization.OlapPermissionsException;

import org.jetbrains.annotations.Nullable;

/**
 * An on-the-fly role description cannot be created (e.g. invalid permissions given with the request).
 */
public class OlapOnTheFlyRoleDescriptionException extends OlapPermissionsException {
    private static final long serialVersionUID = -5794069283768007437L;

    public OlapOnTheFlyRoleDescriptionException(@Nullable final String userName, final String details) {
        super(userName, OlapRoleDefinitionErrorCode.ON_THE_FLY_ROLE_ERROR, userName, details);
    }
}
