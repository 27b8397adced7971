package rallemex.iccube.pub.authorization;

import rallemex.common.exception.CdException;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionError;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;
import rallemex.iccube.babylon.OlapBabylonService;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * A user cannot be given permissions (unknown role, too many users, invalid on-the-fly description, ...).
 */
public class OlapPermissionsException extends CdException {
    private static final long serialVersionUID = -5230049046926839599L;

    private final @Nullable String userName;

    public OlapPermissionsException(@Nullable final String userName, final OlapRoleDefinitionErrorCode code, final Serializable... params) {
        super(new OlapRoleDefinitionError(code, params));
        this.userName = userName;
    }

    @Nullable
    public String getUserName() {
        return userName;
    }

    @Override
    public OlapRoleDefinitionError getError() {
        return (OlapRoleDefinitionError) super.getError();
    }

    public String getLocalizedMessage(final OlapBabylonService babylon) {
        return getError().asMessage(babylon);
    }
}
