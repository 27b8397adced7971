package rallemex.iccube.authorization.permissions.common;

import rallemex.iccube.authorization.errors.OlapRoleDefinitionError;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;

/**
 * The current role is not authorized for the application (e.g. app.server).
 */
public class OlapRoleAuthorizationApplicationException extends OlapRoleAuthorizationException {
    private static final long serialVersionUID = -8719405009669716384L;

    private final String application;

    public OlapRoleAuthorizationApplicationException(final String application) {
        super(new OlapRoleDefinitionError(OlapRoleDefinitionErrorCode.APPLICATION_NOT_AUTHORIZED, application));
        this.application = application;
    }

    public String getApplication() {
        return application;
    }
}
