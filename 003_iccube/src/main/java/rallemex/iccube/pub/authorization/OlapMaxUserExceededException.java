package rallemex.iccube.pub.authorization;

import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;

import org.jetbrains.annotations.Nullable;

/**
 * The maximum number of users allowed is reached.
 */
public class OlapMaxUserExceededException extends OlapPermissionsException {
    private static final long serialVersionUID = -1316367484612052624L;

    public OlapMaxUserExceededException(@Nullable final String userName, final int maxUserCount) {
        super(userName, OlapRoleDefinitionErrorCode.USER_COUNT_EXCEEDED, userName, maxUserCount);
    }
}
