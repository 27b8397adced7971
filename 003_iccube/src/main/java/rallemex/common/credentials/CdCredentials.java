package rallemex.common.credentials;

import org.jetbrains.annotations.Nullable;

/**
 * The credentials of a login: the user information is the user name, optionally followed by '|'
 * and the role to log in with (e.g. "john|admin").
 */
public class CdCredentials {

    public static final char ROLE_SEPARATOR = '|';

    @Nullable
    public final String userName;

    @Nullable
    public final String userPassword;

    @Nullable
    public final String userRole;

    protected CdCredentials(@Nullable String userName, @Nullable String userPassword, @Nullable String userRole) {
        this.userName = userName;
        this.userPassword = userPassword;
        this.userRole = userRole;
    }

    public static CdCredentials extractCredentials(@Nullable String userInformation, @Nullable String password) {
        final String[] nameAndRole = splitUserInformation(userInformation);
        return new CdCredentials(nameAndRole[0], password, nameAndRole[1]);
    }

    /**
     * The user name and the role (null when none) of the user information.
     */
    protected static String[] splitUserInformation(@Nullable String userInformation) {
        if (userInformation == null) {
            return new String[]{null, null};
        }
        final int pos = userInformation.lastIndexOf(ROLE_SEPARATOR);
        if (pos == -1) {
            return new String[]{userInformation.trim(), null};
        }
        final String role = userInformation.substring(pos + 1).trim();
        return new String[]{userInformation.substring(0, pos).trim(), role.isEmpty() ? null : role};
    }

    @Override
    public String toString() {
        return "user:" + userName + (userRole != null ? " role:" + userRole : "");
    }
}
