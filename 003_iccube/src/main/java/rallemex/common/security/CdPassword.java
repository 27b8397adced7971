package rallemex.common.security;

import org.jetbrains.annotations.Nullable;

/**
 * A password of a definition: the clear text as entered (not persisted) and/or its encrypted form
 * as persisted (see CdPasswordXmlAdapter).
 */
public class CdPassword {

    @Nullable
    public final String clear;

    @Nullable
    public final String encrypted;

    public CdPassword(@Nullable String clear, @Nullable String encrypted) {
        this.clear = clear;
        this.encrypted = encrypted;
    }

    /**
     * The clear text: as entered, else decrypted; null when there is no password.
     */
    @Nullable
    public String getClearPassword() {
        if (clear != null) {
            return clear;
        }
        return encrypted != null ? AESCryptoEncoder.decrypt(encrypted) : null;
    }

    /**
     * The encrypted form: as persisted, else encrypted from the clear text; null when there is no
     * password.
     */
    @Nullable
    public String getEncryptedPassword() {
        if (encrypted != null) {
            return encrypted;
        }
        return clear != null ? AESCryptoEncoder.encrypt(clear) : null;
    }

    @Override
    public String toString() {
        return "********";
    }
}
