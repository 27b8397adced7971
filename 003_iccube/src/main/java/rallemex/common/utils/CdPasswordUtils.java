package rallemex.common.utils;

import org.eclipse.jetty.util.security.Password;

/**
 * Obfuscated passwords of the configuration file ("OBF:..." as read by Jetty): obfuscation keeps
 * passwords from being read at a glance, it is no encryption.
 */
public class CdPasswordUtils {

    private static final String OBFUSCATED_PREFIX = "OBF:";

    private CdPasswordUtils() {
    }

    /**
     * The obfuscated form of the password, starting with "OBF:".
     */
    public static String obfuscate(String password) {
        return Password.obfuscate(password);
    }

    /**
     * The password of an obfuscated value (starting with "OBF:"); any other value is returned as
     * is.
     */
    public static String deobfuscate(String value) {
        if (value.startsWith(OBFUSCATED_PREFIX)) {
            return Password.deobfuscate(value);
        }
        return value;
    }
}
