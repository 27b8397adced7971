package rallemex.common.credentials;

import org.jetbrains.annotations.Nullable;

/**
 * Credentials from an HTTP header; raw is the header value as received (to replay it).
 */
public class CdCredentialsH extends CdCredentials {

    public final String raw;

    private CdCredentialsH(String raw, @Nullable String userName, @Nullable String userPassword, @Nullable String userRole) {
        super(userName, userPassword, userRole);
        this.raw = raw;
    }

    public static CdCredentialsH extractCredentials(String raw, @Nullable String userInformation, @Nullable String password) {
        final String[] nameAndRole = splitUserInformation(userInformation);
        return new CdCredentialsH(raw, nameAndRole[0], password, nameAndRole[1]);
    }
}
