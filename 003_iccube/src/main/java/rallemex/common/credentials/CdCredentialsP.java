package rallemex.common.credentials;

import org.jetbrains.annotations.Nullable;

/**
 * Credentials from HTTP parameters; the raw values are those received (to replay them).
 */
public class CdCredentialsP extends CdCredentials {

    @Nullable
    public final String rawUser;

    @Nullable
    public final String rawPasswd;

    private CdCredentialsP(@Nullable String rawUser, @Nullable String rawPasswd, @Nullable String userName, @Nullable String userPassword, @Nullable String userRole) {
        super(userName, userPassword, userRole);
        this.rawUser = rawUser;
        this.rawPasswd = rawPasswd;
    }

    public static CdCredentialsP extractCredentials(@Nullable String userInformation, @Nullable String password, @Nullable String rawUser, @Nullable String rawPasswd) {
        final String[] nameAndRole = splitUserInformation(userInformation);
        return new CdCredentialsP(rawUser, rawPasswd, nameAndRole[0], password, nameAndRole[1]);
    }
}
