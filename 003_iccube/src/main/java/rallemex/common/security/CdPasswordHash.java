package rallemex.common.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.jetbrains.annotations.Nullable;

/**
 * Hashes of the user passwords (PBKDF2 with HMAC-SHA256 and a random salt), written as
 * "PBKDF2:iterations:salt:hash" (salt and hash in Base64) so that a hash can be checked after the
 * settings changed.
 */
public class CdPasswordHash {

    private static final String ALGORITHM = "PBKDF2WithHmacSHA256";

    private static final String PREFIX = "PBKDF2";

    private static volatile int iterations = 10000;

    private static volatile int saltLength = 32;

    private static volatile int keyLength = 256;

    private static volatile SecureRandom random = new SecureRandom();

    private CdPasswordHash() {
    }

    /**
     * Sets the hashing settings (salt length in bytes, key length in bits).
     */
    public static void init(int iterations, int saltLength, int keyLength) throws NoSuchAlgorithmException {
        if (iterations <= 0 || saltLength <= 0 || keyLength <= 0) {
            throw new IllegalArgumentException("invalid password hash settings [iterations:" + iterations + "][salt:" + saltLength + "][key:" + keyLength + "]");
        }
        SecretKeyFactory.getInstance(ALGORITHM);
        CdPasswordHash.iterations = iterations;
        CdPasswordHash.saltLength = saltLength;
        CdPasswordHash.keyLength = keyLength;
        CdPasswordHash.random = new SecureRandom();
    }

    /**
     * Reseeds the random generator of the salts.
     */
    public static void reSeed() {
        random.setSeed(random.generateSeed(32));
    }

    public static String encode(String password) {
        final byte[] salt = new byte[saltLength];
        random.nextBytes(salt);
        final int iter = iterations;
        final byte[] hash = hash(password, salt, iter, keyLength);
        final Base64.Encoder b64 = Base64.getEncoder();
        return PREFIX + ":" + iter + ":" + b64.encodeToString(salt) + ":" + b64.encodeToString(hash);
    }

    /**
     * Whether the password is the one of the hash (from encode).
     */
    public static boolean check(@Nullable String password, @Nullable String encoded) {
        if (password == null || encoded == null) {
            return false;
        }
        final String[] parts = encoded.split(":");
        if (parts.length != 4 || !PREFIX.equals(parts[0])) {
            return false;
        }
        try {
            final int iter = Integer.parseInt(parts[1]);
            final byte[] salt = Base64.getDecoder().decode(parts[2]);
            final byte[] expected = Base64.getDecoder().decode(parts[3]);
            return MessageDigest.isEqual(expected, hash(password, salt, iter, expected.length * 8));
        }
        catch (IllegalArgumentException ex) {
            return false;
        }
    }

    private static byte[] hash(String password, byte[] salt, int iterations, int keyLength) {
        final PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
        try {
            return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
        }
        catch (GeneralSecurityException ex) {
            throw new IllegalStateException("could not hash the password : " + ex.getMessage(), ex);
        }
        finally {
            spec.clearPassword();
        }
    }
}
