package rallemex.iccube.pub.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * CSRF tokens: creation (one per principal) and comparison with the token sent by the client.
 */
public abstract class ic3CSRFUtils {

    /**
     * Request tokens always accepted (command line option csrf.acceptToken).
     */
    public static final Set<String> WHITE_LIST = ConcurrentHashMap.newKeySet();

    private static final SecureRandom RANDOM = new SecureRandom();

    private ic3CSRFUtils() {
    }

    public static String createToken() {
        final byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * Constant time comparison of the session token with the request token; a white-listed request token always matches.
     */
    public static boolean equals(@Nullable final String sessionToken, @Nullable final String requestToken) {
        if (sessionToken == null || requestToken == null) {
            return false;
        }
        if (WHITE_LIST.contains(requestToken)) {
            return true;
        }
        return MessageDigest.isEqual(sessionToken.getBytes(StandardCharsets.UTF_8), requestToken.getBytes(StandardCharsets.UTF_8));
    }
}
