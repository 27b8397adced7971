package rallemex.iccube.authorization.permissions.common;

import rallemex.common.exception.CdException;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionError;

/**
 * The current role is not authorized for an application, a feature or a query.
 */
public class OlapRoleAuthorizationException extends CdException {
    private static final long serialVersionUID = 2208386208880373493L;

    public OlapRoleAuthorizationException(final OlapRoleDefinitionError error) {
        super(error);
    }

    @Override
    public OlapRoleDefinitionError getError() {
        return (OlapRoleDefinitionError) super.getError();
    }
}
