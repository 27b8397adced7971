package rallemex.common.xml;

import rallemex.common.security.CdPassword;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import org.jetbrains.annotations.Nullable;

/**
 * Persists a password encrypted (AESCryptoEncoder); the clear text is never written.
 */
public class CdPasswordXmlAdapter extends XmlAdapter<String, CdPassword> {

    @Nullable
    @Override
    public CdPassword unmarshal(@Nullable String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return null;
        }
        return new CdPassword(null, encrypted);
    }

    @Nullable
    @Override
    public String marshal(@Nullable CdPassword password) {
        return password != null ? password.getEncryptedPassword() : null;
    }
}
