package rallemex.iccube.authorization.permissions.common;

import rallemex.common.exception.CdRuntimeException;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionError;

/**
 * Unchecked form of {@link OlapRoleAuthorizationException} for checks made where no checked exception can pass.
 */
public class OlapRoleAuthorizationRuntimeException extends CdRuntimeException {
    private static final long serialVersionUID = -2958092616004338161L;

    public OlapRoleAuthorizationRuntimeException(final OlapRoleDefinitionError error) {
        super(error);
    }

    @Override
    public OlapRoleDefinitionError getError() {
        return (OlapRoleDefinitionError) super.getError();
    }
}
