package rallemex.iccube.authorization.permissions.common;

import rallemex.iccube.authorization.errors.OlapRoleDefinitionError;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;

/**
 * The current role is not authorized for a feature (e.g. app.server.offline) of an application.
 */
public class OlapRoleAuthorizationApplicationFeatureException extends OlapRoleAuthorizationException {
    private static final long serialVersionUID = 6337232093404400545L;

    public OlapRoleAuthorizationApplicationFeatureException(final String application, final String feature) {
        super(new OlapRoleDefinitionError(OlapRoleDefinitionErrorCode.APPLICATION_FEATURE_NOT_AUTHORIZED, application, feature));
    }
}
