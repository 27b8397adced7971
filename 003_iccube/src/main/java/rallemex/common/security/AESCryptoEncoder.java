package rallemex.common.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords stored in the schema definitions (AES/GCM, random IV, Base64 of IV and
 * cipher text). The key is derived from a fixed text: it hides the passwords in the files, it does
 * not protect them from someone having the program.
 */
public class AESCryptoEncoder {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final SecretKeySpec KEY = createKey();

    private AESCryptoEncoder() {
    }

    public static String encrypt(String clear) {
        try {
            final byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
            final byte[] encrypted = cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        }
        catch (GeneralSecurityException ex) {
            throw new IllegalStateException("could not encrypt : " + ex.getMessage(), ex);
        }
    }

    /**
     * @throws IllegalArgumentException when the value is not an encrypted value
     */
    public static String decrypt(String encrypted) {
        final byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(encrypted);
        }
        catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("invalid encrypted value", ex);
        }
        if (bytes.length <= IV_LENGTH) {
            throw new IllegalArgumentException("invalid encrypted value");
        }
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException("invalid encrypted value : " + ex.getMessage(), ex);
        }
    }

    /**
     * Checks that the JVM provides what the encryption needs (a round trip of a sample text).
     *
     * @throws IllegalStateException when it does not
     */
    public static void assertValidity() {
        final String sample = "AES crypto encoder check";
        if (!sample.equals(decrypt(encrypt(sample)))) {
            throw new IllegalStateException("AES crypto encoder : invalid round trip");
        }
    }

    private static SecretKeySpec createKey() {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest("rallemex.common.security.AESCryptoEncoder".getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        }
        catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
