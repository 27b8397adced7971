package com.fenvenex.utilities.crypto.generators;

import com.fenvenex.exception.StfwKeyGenException;

/**
 * Base of the key generators: a generator fills in the armored public, private and shared key
 * text through the setters; KeyGen reads them back through the getters.
 */
public abstract class absKeyGen {

    private String m_publicKey;
    private String m_privateKey;
    private String m_sharedKey;
    private String m_fingerprint;

    public absKeyGen() {
    }

    public abstract void generate(int length, String ident) throws StfwKeyGenException;

    public abstract void generate(int length, String ident, String password) throws StfwKeyGenException;

    public String getPublicKey() {
        return m_publicKey;
    }

    protected void setPublicKey(String publicKey) {
        this.m_publicKey = publicKey;
    }

    public String getPrivateKey() {
        return m_privateKey;
    }

    protected void setPrivateKey(String privateKey) {
        this.m_privateKey = privateKey;
    }

    public String getSharedKey() {
        return m_sharedKey;
    }

    protected void setSharedKey(String sharedKey) {
        this.m_sharedKey = sharedKey;
    }

    public String getFingerprint() {
        return m_fingerprint;
    }

    protected void setFingerprint(String fingerprint) {
        this.m_fingerprint = fingerprint;
    }

    /** Drops the characters that are unsafe in user-visible text: angle brackets and quotes. */
    public static String StringtoSafe(String inString) {
        return inString == null ? "" : inString.replaceAll("[<>'\"]", "");
    }
}
