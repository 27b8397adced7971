/*
 * Holds OpenPGP keyrings in memory and uses them, through Bouncy Castle, to encrypt, decrypt and
 * check signatures on files and strings. The constructor parses three keyring texts: a secret ring
 * whose keys are unlocked with the master password, a shared ring whose first ring is treated as
 * the server's own key, and a public ring of recipient and signer keys that can grow or shrink at
 * run time. Encryption looks the recipient up in the public ring, or uses the shared ring's first
 * key when no id is given, while decryption finds the matching secret key by the key id in the
 * message. String operations write to scratch files and reuse the file code paths, and signature
 * checking looks in the public ring before the shared ring.
 */
package com.fenvenex.utilities.crypto;

import com.fenvenex.exception.CryptoException;
import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.crypto.bc.PGPKeyTools;
import com.fenvenex.utilities.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredInputStream;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.PublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;

/**
 * Utility wrapper around the lower-level Bouncy Castle / OpenPGP key tools.
 *
 * <p>The class loads an in-memory keyring, detects the server key identity,
 * manages a public keyring, and encrypts/decrypts/verifies PGP data.
 */
public class PgpUtil extends ServerLogger {

    /**
     * When true, signedBy turns an unknown signing key, or a signature that does not verify, into
     * a PGPException instead of only logging it.
     */
    private boolean forceSignatures = false;              //!< Require signatures to be valid
    private boolean checkSignatures = false;              //!< Check signatures from keys
    /**
     * Suffix that getPublicKeyName and getServerId look for at the end of a user id to pick the
     * server key out of the shared ring.
     */
    private String  m_masterSuffix = "-$$KESTREL$$";      //!< Suffix indicating a master key
    /**
     * Passphrase that unlocks secret keys in decryptFile and in the one-argument signedBy;
     * decryptFile calls toCharArray on it, so it must be non-null by then.
     */
    private String  m_masterPassword;                     //!< Master secret password
    /**
     * Raw keyring bytes as given to the constructor; they stay null when the argument fails
     * StringUtil.isValid.
     */
    private byte[]  m_secretKeyBytes;                     //!< Secret keyring bytes
    private PGPSecretKeyRingCollection m_secretRing;      //!< Collection of secret keys
    /**
     * Also handed out unchanged by getServerPublicKey.
     */
    private byte[]  m_sharedKeyBytes;                     //!< Shared keyring bytes
    private PGPPublicKeyRingCollection m_sharedRing;      //!< Collection of shared keys
    /**
     * Replaced with a fresh armored encoding of m_publicRing each time addPublicKey or
     * deletePublicKey changes the ring.
     */
    private byte[]  m_publicKeyBytes;                     //!< Public keyring bytes
    /**
     * Stays null until a public keyring is loaded or addPublicKey creates an empty one;
     * deletePublicKey, listPublicKeys and getPublicKey with a non-null id use it without a null
     * check.
     */
    private PGPPublicKeyRingCollection m_publicRing;      //!< Collection of public keys
    private byte[]  m_publicBytes;                        //!< Unused public bytes buffer
    private PGPPublicKey m_publicKey;                     //!< Unused public key
    /**
     * Display map rebuilt by getPublicKeys after each load, add and delete; an entry key looks
     * like "5678ef90 - Name", the last eight hex digits of the id plus the cleaned first user id.
     */
    private HashMap<String, PGPPublicKey> m_publicKeyList;//!< Map of public keys by identifier
    private ServerObjectSpace globalContext;              //!< Server context

    /**
     * Construct a PgpUtil with the given keyrings.
     *
     * @param masterPassword secret password
     * @param secretKey secret keyring
     * @param sharedKey shared keyring
     * @param publicKey public keyring
     * @param inContext server context
     * @throws CryptoException on load failure
     */
    public PgpUtil(String masterPassword, String secretKey, String sharedKey, String publicKey, ServerObjectSpace inContext) throws CryptoException {
        this.globalContext = inContext;
        m_masterPassword = masterPassword;
        if (StringUtil.isValid(secretKey)) {
            // String.getBytes encodes with the platform default charset; armored keyrings are
            // plain ASCII, so they pass through that step unchanged.
            m_secretKeyBytes = secretKey.getBytes();
        }

        if (StringUtil.isValid(sharedKey)) {
            m_sharedKeyBytes = sharedKey.getBytes();
        }

        if (StringUtil.isValid(publicKey)) {
            m_publicKeyBytes = publicKey.getBytes();
        }

        // Each ring is parsed only when its bytes are present, so a missing argument leaves that
        // collection null rather than empty.
        loadKeyRings(m_secretKeyBytes, m_sharedKeyBytes, m_publicKeyBytes);
    }

    /** Load keyrings into memory or throw an exception. */
    private void loadKeyRings (byte[] secretKeyBytes, byte[] sharedKeyBytes, byte[] publicKeyBytes) throws CryptoException {
        try {
            // The length test also rejects an empty array, so a caller passing zero bytes gets the
            // same null collection as one passing null.
            if (secretKeyBytes != null && secretKeyBytes.length > 0) {
                m_secretRing = PGPKeyTools.loadSecretKeyCollection(secretKeyBytes);
            }
            if (sharedKeyBytes != null && sharedKeyBytes.length > 0) {
                m_sharedRing = PGPKeyTools.loadPublicKeyCollection(sharedKeyBytes);
            }
            if (publicKeyBytes != null && publicKeyBytes.length > 0) {
                m_publicRing = PGPKeyTools.loadPublicKeyCollection(publicKeyBytes);
                // The display map is derived from m_publicRing, so it can only be built after that
                // field is assigned.
                m_publicKeyList = getPublicKeys();
            }
        } catch (FileNotFoundException e) {
            // Each of the three parse failures is wrapped in CryptoException with the original as
            // its cause, so callers handle a single checked type.
            throw new CryptoException(e.getMessage(), e);
        } catch (IOException e) {
            throw new CryptoException(e.getMessage(), e);
        } catch (PGPException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    /** @return true if secret and shared rings are loaded */
    public boolean isValid () {
        // Only the secret and shared rings are checked; a missing public ring still yields true,
        // and encrypting with a null recipient uses only the shared ring.
        if (m_secretRing == null) return false;
        if (m_sharedRing == null) return false;
        else {
            return true;
        }
    }

    /** @return list of loaded public keys by identifier */
    public HashMap<String, PGPPublicKey> getPublicKeyList () {
        // Returns the map held in the field itself, so a caller's changes to it are visible to
        // later callers until the next load, add or delete rebuilds it.
        return m_publicKeyList;
    }

    /** @return raw bytes of the server shared public key */
    public byte[] getServerPublicKey () throws CryptoException {
        // Returns the field's array itself, which is null when the constructor got no valid shared
        // key text.
        return m_sharedKeyBytes;
    }

    /** @return short name of the shared key including user id suffix */
    public String getPublicKeyName () {
        boolean found = false;
        String keyRetName = "";
        if (m_sharedRing != null) {
            PGPPublicKeyRingCollection lPubRing = m_sharedRing;
            Iterator<?> rIt = lPubRing.getKeyRings();
            // The loop visits every shared ring, and for each it examines only the first key and
            // that key's first user id.
            while (rIt.hasNext() && !found) {
                PGPPublicKeyRing lPublRing = (PGPPublicKeyRing)rIt.next();
                Iterator<?> mIt = lPublRing.getPublicKeys();
                if (mIt.hasNext()) {
                    PGPPublicKey key = (PGPPublicKey)mIt.next();
                    Iterator<?> kIt = key.getUserIDs();
                    if (kIt.hasNext()) {
                        // The user id is cleaned by StringtoSafe before the suffix test, so the
                        // returned name never contains angle brackets or quotes.
                        String keyName = StringtoSafe((String)kIt.next());
                        if (keyName.endsWith(m_masterSuffix)) {
                            String keyID = Long.toHexString(key.getKeyID());
                            // Example: key id 0x1234abcd5678ef90 whose first user id ends in the
                            // suffix gives "5678ef90(" plus that user id plus ")"; a later
                            // matching ring overwrites an earlier one, and no match leaves the
                            // empty string.
                            keyRetName = keyID.substring((keyID.length() - 8),keyID.length()) + "(" + keyName + ")";
                        }
                    }
                }
            }
        }
        return keyRetName;
    }

    /** @return map of key id to identifiers and expiration info */
    public HashMap<String, String> getPublicKeyConf() {
        boolean found = false;
        HashMap<String, String> keys = new HashMap<String, String>();
        if (m_sharedRing != null) {
            PGPPublicKeyRingCollection lPubRing = m_sharedRing;
            Iterator<?> rIt = lPubRing.getKeyRings();
            // Only the first shared ring and its first key are read, so the map returned holds at
            // most one entry.
            if (rIt.hasNext()&& !found) {
                PGPPublicKeyRing lPublRing = (PGPPublicKeyRing)rIt.next();
                Iterator<?> mIt = lPublRing.getPublicKeys();
                if (mIt.hasNext()) {
                    PGPPublicKey key = (PGPPublicKey)mIt.next();
                    Iterator<?> kIt = key.getUserIDs();
                    String keyID = Long.toHexString(key.getKeyID());
                    // Keeps the last eight hex digits, so "1234abcd5678ef90" becomes "5678ef90".
                    keyID = keyID.substring((keyID.length() - 8),keyID.length());
                    
                    //get expiry
                    String expires = "Never";
                    // getValidSeconds is zero for a key with no expiry, which keeps "Never";
                    // otherwise seconds become milliseconds, e.g. 86400 seconds gives 86,400,000
                    // ms added to the creation time.
                    long ttl = key.getValidSeconds() * 1000;
                    if (ttl > 0) {
                        Date bd = key.getCreationTime();
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(ttl + bd.getTime());
                        expires = cal.getTime().toString();
                    }
                    if (kIt.hasNext()) {
                        // Entry value format is "userid|expiry", with the user id cleaned by
                        // StringtoSafe and the expiry in Date.toString form.
                        keys.put(keyID, StringtoSafe((String)kIt.next()) + "|" +
                                expires);
                    } else {
                        // A key with no user id still gets an entry, with a placeholder in place
                        // of the name.
                        keys.put(keyID, "--no user provided--|" + expires);
                    }
                }
            }
        }
        return keys;
    }

    /** @return server key id as hex */
    public String getServerId() {
        boolean found = false;
        PGPPublicKey key = null;
        if (m_sharedRing != null) {
            PGPPublicKeyRingCollection lPubRing = m_sharedRing;
            Iterator<?> rIt = lPubRing.getKeyRings();
            // Stops after the first ring with any user id ending in the master suffix; if none
            // matches, key is left as the last ring's master key, and that key's id is returned.
            while (rIt.hasNext() && !found) {
                PGPPublicKeyRing lPublRing = (PGPPublicKeyRing)rIt.next();
                key = lPublRing.getPublicKey();
                Iterator<?> kIt = key.getUserIDs();
                while (kIt.hasNext()) {
                    String keyName = (String)kIt.next();
                    if (keyName.endsWith(m_masterSuffix)) {
                        found = true;
                    }
                }
            }
            // Returns the full hex id, e.g. "1234abcd5678ef90", not the eight-digit short form
            // used by the display methods.
            return Long.toHexString(key.getKeyID());
        }
        // null only when no shared ring was loaded.
        return null;
    }

    /** @return true if the server key has expired */
    public boolean isServerKeyExpired() {
        if (m_sharedRing != null) {
            PGPPublicKeyRingCollection lPubRing = m_sharedRing;
            Iterator<?> rIt = lPubRing.getKeyRings();
            // Only the master key of the first shared ring is checked.
            if (rIt.hasNext()) {
                PGPPublicKeyRing lPublRing = (PGPPublicKeyRing)rIt.next();
                PGPPublicKey key = lPublRing.getPublicKey();
                // Example: a key created at time T with 30 days of validity gives 2,592,000,000
                // ms, and it counts as expired once T plus that amount is earlier than now.
                long ttl = key.getValidSeconds() * 1000;
                Date bd = key.getCreationTime();
                Date now = Calendar.getInstance().getTime();
                // a validity of zero means the key never expires
                if (ttl > 0 && bd.getTime()+ttl < now.getTime()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // A missing shared ring, or one with no rings, is reported as expired.
        return true;
    }

    /** @return human-readable expiration time for the server key */
    public String getServerKeyExpiration() {
        if (m_sharedRing != null) {
            PGPPublicKeyRingCollection lPubRing = m_sharedRing;
            Iterator<?> rIt = lPubRing.getKeyRings();
            if (rIt.hasNext()) {
                PGPPublicKeyRing lPublRing = (PGPPublicKeyRing)rIt.next();
                PGPPublicKey key = lPublRing.getPublicKey();
                key.getValidDays();
                long ttl = key.getValidSeconds() * 1000;
                Date bd = key.getCreationTime();
                Calendar cal = Calendar.getInstance();
                // With zero valid seconds (no expiry) the sum equals the creation time, so that
                // time is the text returned.
                cal.setTimeInMillis(bd.getTime() + ttl);                
                return cal.getTime().toString();
            }
        }
        // Empty string when there is no shared ring or it holds no rings.
        return "";
    }

    /** Builds a map of public keys indexed by key text. */
    @SuppressWarnings("unchecked")
    private HashMap<String, PGPPublicKey> getPublicKeys () {
        // Only master keys are listed, so subkeys never appear; two master keys with the same
        // short id and first user id collapse into one entry, the later one winning.
        HashMap<String, PGPPublicKey> keys = new HashMap<String, PGPPublicKey>();

        if (m_publicRing != null) {
            PGPPublicKeyRingCollection lPubRing = m_publicRing;
            Iterator<?> rIt = lPubRing.getKeyRings();
            while (rIt.hasNext()) {
                PGPPublicKeyRing lPublRing = (PGPPublicKeyRing)rIt.next();
                Iterator<?> mIt = lPublRing.getPublicKeys();
                while (mIt.hasNext()) {
                    PGPPublicKey key = (PGPPublicKey)mIt.next();
                    if (key.isMasterKey()) {
                    String keyID = Long.toHexString(key.getKeyID());
                        Iterator<?> kIt = key.getUserIDs();
                        if (kIt.hasNext()) {
                            // Entry key is the short id, " - " and the cleaned first user id; a
                            // key without user ids is stored under its short id alone.
                            keys.put(keyID.substring((keyID.length() - 8),keyID.length()) + " - " + StringtoSafe((String)kIt.next()), key);
                        } else {
                            keys.put(keyID.substring((keyID.length() - 8),keyID.length()), key);
                        }
                    }
                }
            }
        }
        return keys;
    }

    /** Delete a stored public key. */
    public HashMap<String, PGPPublicKey> deletePublicKey(String keyName) throws CryptoException {
        boolean deleteSuccess = false;

        try {
            // Builds a new collection of every ring that does not match instead of removing in
            // place; a ring matches when its master key's last eight hex digits or full hex id
            // equal keyName ignoring case, so "5678EF90" and "1234abcd5678ef90" select the same
            // ring, and every matching ring is dropped.
            PGPPublicKeyRingCollection tempPublicRing = new PGPPublicKeyRingCollection(new ArrayList());

            Iterator<?> rIt = m_publicRing.getKeyRings();
            while (rIt.hasNext()) {
                PGPPublicKeyRing lPublRing = (PGPPublicKeyRing)rIt.next();
                String keyString = Long.toHexString(lPublRing.getPublicKey().getKeyID());
                keyString = keyString.substring((keyString.length() - 8),keyString.length());
                if (keyString.equalsIgnoreCase(keyName) || Long.toHexString(lPublRing.getPublicKey().getKeyID()).equalsIgnoreCase(keyName)) {
                    //this is a match, so ignore it.
                    deleteSuccess = true;
                } else {
                    //copy to new public ring.
                    tempPublicRing = PGPPublicKeyRingCollection.addPublicKeyRing(tempPublicRing, lPublRing);
                }
            }

            // The ring, its armored bytes and the display map are replaced before the not-found
            // check, so a miss still re-encodes the unchanged ring and then throws.
            m_publicRing = tempPublicRing;
            ByteArrayOutputStream bop = new ByteArrayOutputStream();
            ArmoredOutputStream internalOut = new ArmoredOutputStream(bop);
            m_publicRing.encode(internalOut);
            // Closing the ArmoredOutputStream writes the armor trailer, so the bytes are read from
            // bop only after this close.
            internalOut.close();
            bop.close();
            m_publicKeyBytes = bop.toByteArray();
            m_publicKeyList = getPublicKeys();
            if (!deleteSuccess) {
                throw new CryptoException("Key not found to remove");
            }
            return m_publicKeyList;
        } catch (FileNotFoundException e) {
            throw new CryptoException(e.getMessage(), e);
        } catch (IOException e) {
            throw new CryptoException(e.getMessage(), e);
        } catch (PGPException e) {
            e.printStackTrace();
            throw new CryptoException(e.getMessage(), e);
        }
    }

    /** Add a public key to the in-memory keyring and update the stored keyring bytes. */
    public PGPPublicKey addPublicKey (String publicKey, boolean isArmored) throws CryptoException {
        PGPPublicKey lastKey = null;
        try {
            InputStream ino = null;
            // isArmored decides whether the text is wrapped in an ArmoredInputStream before
            // parsing; one text may hold several key rings, and each one is processed.
            if (isArmored) {
                ino = new ArmoredInputStream(new ByteArrayInputStream(publicKey.getBytes()));
            } else {
                ino = new ByteArrayInputStream(publicKey.getBytes());
            }
            PGPPublicKeyRingCollection tpRing = new PGPPublicKeyRingCollection(ino, new JcaKeyFingerprintCalculator());
            ino.close();
            Iterator<?> rIt = tpRing.getKeyRings();

            // Text that parses to an empty collection is rejected before the stored ring is
            // touched.
            if (!rIt.hasNext()) {
                throw new CryptoException("The key you are trying to add is invalid.");
            }

            // Starts an empty collection so a util built without public keys can still accept
            // them.
            if (m_publicRing == null) {
                m_publicRing = new PGPPublicKeyRingCollection(new ArrayList());
            }

            while (rIt.hasNext()) {
                PGPPublicKeyRing lPublic = (PGPPublicKeyRing)rIt.next();
                try {
                    // addPublicKeyRing returns a new collection rather than changing the one
                    // passed in, so the result has to be reassigned.
                    m_publicRing = PGPPublicKeyRingCollection.addPublicKeyRing(m_publicRing, lPublic);                           
                } catch (IllegalArgumentException iae) {
                    // A ring that is already present is skipped silently so the remaining rings in
                    // the same text are still added; any other argument error aborts the call.
                    if (iae.getMessage().startsWith("Collection already contains a key")) {
                        //already in the keyring vector!
                    } else {
                        throw new CryptoException(iae.getMessage(), iae);
                    }
                }

                // The key returned is the master key of the last ring in the input, whether or not
                // that ring was newly added.
                lastKey = lPublic.getPublicKey();
            }
            
            // The whole public ring is re-encoded as armor, keeping m_publicKeyBytes in step with
            // the in-memory collection after each change.
            ByteArrayOutputStream bop = new ByteArrayOutputStream();
            ArmoredOutputStream internalOut = new ArmoredOutputStream(bop);
            m_publicRing.encode(internalOut);
            internalOut.close();
            bop.close();
            m_publicKeyBytes = bop.toByteArray();

            m_publicKeyList = getPublicKeys();
        } catch (IllegalArgumentException iae) {
            // A duplicate-key error raised outside the loop is reported as "Already Present in Key
            // Ring".
            if (iae.getMessage().startsWith("Collection already contains a key")) {
                throw new CryptoException("Already Present in Key Ring");
            }
        } catch (FileNotFoundException e) {
            throw new CryptoException(e.getMessage(), e);
        } catch (IOException e) {
            // A parse failure on text treated as binary is retried once as armored; a failure on
            // the armored attempt is rethrown, so the recursion goes at most one level deep.
            if (!isArmored) {
                lastKey = addPublicKey(publicKey, true);
            } else {
                throw new CryptoException(e.getMessage(), e);
            }
        } catch (PGPException e) {
            e.printStackTrace();
            throw new CryptoException(e.getMessage(), e);            
        }
        return lastKey;
    }

    /** @return map of key id to identifiers and expiration info */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> getPublicKeyData () {
        // Same "userid|expiry" format as getPublicKeyConf, but covering every master key of the
        // public ring; two master keys sharing their last eight hex digits leave only the later
        // entry.
        HashMap<String, String> keys = new HashMap<String, String>();
        if (m_publicRing != null) {
            PGPPublicKeyRingCollection lPubRing = m_publicRing;                        
            Iterator rIt = lPubRing.getKeyRings();
            while (rIt.hasNext()) {
                PGPPublicKeyRing lPublRing = (PGPPublicKeyRing)rIt.next();
                Iterator mIt = lPublRing.getPublicKeys();
                while (mIt.hasNext()) {
                    PGPPublicKey key = (PGPPublicKey)mIt.next();
                    if (key.isMasterKey()) {
                        Iterator kIt = key.getUserIDs();
                        String keyID = Long.toHexString(key.getKeyID());
                        keyID = keyID.substring((keyID.length() - 8),keyID.length());
                        
                        //get expiry
                        String expires = "Never";
                        long ttl = key.getValidSeconds() * 1000;
                        if (ttl > 0) {
                            Date bd = key.getCreationTime();
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(ttl + bd.getTime());
                            expires = cal.getTime().toString();                                                
                        }
                        if (kIt.hasNext()) {
                            keys.put(keyID, StringtoSafe((String)kIt.next()) + "|" + expires);
                        } else {
                            keys.put(keyID, "--no user provided--|" + expires);
                        }
                    }
                }
            }
        }
        return keys;
    }

    /** Strip potentially dangerous characters from user-visible text. */
    public static String StringtoSafe (String inString) {
        String retString = "";
        char[] tmp = new char[1];
        // Drops the four characters <, >, ' and " and keeps all others, e.g. "Ann <ann@host>"
        // becomes "Ann ann@host".
        for (int q = 0; q < inString.length(); q++) {
            switch (inString.charAt(q)) {
                case '<' :
                    retString += "";
                    break;
                case '>' :
                    retString += "";
                    break;
                case '\'' :
                    retString += "";
                    break;
                case '"' :
                    retString += "";
                    break;
                default:
                    retString += inString.charAt(q);
            }
        }
        return retString;
    }

    /** Return a printable list of public keys managed by this tool. */
    public String listPublicKeys () throws FileNotFoundException, IOException, PGPException {
        String out = "";
        PGPPublicKeyRingCollection lPubRing = m_publicRing;

        // The wording is singular only for exactly one ring, e.g. "There is (1) ring" versus
        // "There are (0) rings".
        out = "PUBLIC KEY RING COLLECTION - There " + (((lPubRing.size() == 1)) ? "is" : "are") + " (" + lPubRing.size() + ") " + (((lPubRing.size() == 1)) ? "ring" : "rings") + "\n";
        Iterator rIt = lPubRing.getKeyRings();
        int ringCount = 1;
        while (rIt.hasNext()) {
            out += "\t-----------------------------------\n";
            out += "\tRing #:" + ringCount++ + "\n";
            PGPPublicKeyRing lPublRing = (PGPPublicKeyRing)rIt.next();
            Iterator mIt = lPublRing.getPublicKeys();
            // lastKey carries the previous user id within a ring, so a key listed without user ids
            // is shown as belonging to it; it restarts as null for each ring.
            String lastKey = null;
            while (mIt.hasNext()) {
                PGPPublicKey key = (PGPPublicKey)mIt.next();
                // Only master keys are printed, and the trailing boolean column is
                // isEncryptionKey.
                if (key.isMasterKey()) {
                out +=
                        "\tPublic Key: id = " + Long.toHexString(key.getKeyID()) +
                        "\talgo = " + key.getAlgorithm() +
                        "\t" + key.isEncryptionKey() + "\n";
                Iterator uIt = key.getUserIDs();
                if (!uIt.hasNext()) {

                    out += "\t\t  Sub-key to (" + lastKey + ")\n";
                }
                while (uIt.hasNext()) {
                    lastKey = (String)uIt.next();
                    out += "\t\t  User: " + lastKey + "\n";
                }
                }
            }
        }

        return out + "\t-----------------------------------\n";
    }

    /** Return a printable list of shared keys (server keys). */
    public String listSharedKeys () throws FileNotFoundException, IOException, PGPException {
        String out = "";
        PGPPublicKeyRingCollection lPubRing = m_sharedRing;

        // Same layout as listPublicKeys, applied to the shared collection instead of the public
        // one.
        out = "PUBLIC KEY RING COLLECTION - There " + (((lPubRing.size() == 1)) ? "is" : "are") + " (" + lPubRing.size() + ") " + (((lPubRing.size() == 1)) ? "ring" : "rings") + "\n";
        Iterator rIt = lPubRing.getKeyRings();
        int ringCount = 1;
        while (rIt.hasNext()) {
            out += "\t-----------------------------------\n";
            out += "\tRing #:" + ringCount++ + "\n";
            PGPPublicKeyRing lPublRing = (PGPPublicKeyRing)rIt.next();
            Iterator mIt = lPublRing.getPublicKeys();
            String lastKey = null;
            while (mIt.hasNext()) {
                PGPPublicKey key = (PGPPublicKey)mIt.next();
                if (key.isMasterKey()) {
                    out +=
                            "\tPublic Key: id = " + Long.toHexString(key.getKeyID()) +
                            "\talgo = " + key.getAlgorithm() +
                            "\t" + key.isEncryptionKey() + "\n";
                    Iterator uIt = key.getUserIDs();
                    if (!uIt.hasNext()) {                    
                        out += "\t\t  Sub-key to (" + lastKey + ")\n";
                    }
                    while (uIt.hasNext()) {
                        lastKey = (String)uIt.next();
                        out += "\t\t  User: " + lastKey + "\n";
                    }
                }
            }
        }

        return out + "\t-----------------------------------\n";
    }

    /** Return a printable list of secret keys. */
    @SuppressWarnings("unchecked")
    public String listSecretKeys () throws IOException, PGPException {
        String out = "";
        // Unlike the public listings, every secret key is printed, subkeys included, so a subkey
        // without user ids is shown under the last user id seen earlier in its ring.
        PGPSecretKeyRingCollection lSecretRing = m_secretRing;
        out = "SECRET KEY RING COLLECTION - There " + (((lSecretRing.size() == 1)) ? "is" : "are") + " (" + lSecretRing.size() + ") " + (((lSecretRing.size() == 1)) ? "ring" : "rings") + "\n";
        Iterator rIt = lSecretRing.getKeyRings();
        int ringCount = 1;
        while (rIt.hasNext()) {
            out += "\t-----------------------------------\n";
            out += "\tRing #:" + ringCount++ + "\n";
            PGPSecretKeyRing lPublRing = (PGPSecretKeyRing)rIt.next();
            Iterator mIt = lPublRing.getSecretKeys();
            String lastKey = null;
            while (mIt.hasNext()) {
                PGPSecretKey key = (PGPSecretKey)mIt.next();

                out +=
                    "\tSecret Key: id = " + Long.toHexString(key.getKeyID()) +
                    "\talgo = " + key.getKeyEncryptionAlgorithm() +
                    "\tmaster=" + key.isMasterKey() +
                    "\tsigning=" + key.isSigningKey() +
                    "\tvalidDays=" + key.getPublicKey().getValidDays() + "\n";

                Iterator uIt = key.getUserIDs();
                if (!uIt.hasNext()) {
                out += "\t\t  Sub-key to (" + lastKey + ")\n";
                }
                while (uIt.hasNext()) {
                    lastKey = (String)uIt.next();
                    out += "\t\t  User: " + lastKey + "\n";
                }
            }
        }

        return out + "\t-----------------------------------\n";
    }

    /** Locate a public key by id, or return the shared key if id is null. */
    public PGPPublicKey getPublicKey (String keyId) {
        PGPPublicKey ret = null;

        // keyId is compared with the decimal Long.toString form of each ring's master key id, so
        // callers must pass the signed decimal text, e.g. "-1" for id 0xffffffffffffffff; subkeys
        // are not searched.
        if (keyId != null) {
            PGPPublicKeyRingCollection lPublRing = m_publicRing;
            Iterator rrIt = lPublRing.getKeyRings();
            while (rrIt.hasNext()) {
                 ret = ((PGPPublicKeyRing)rrIt.next()).getPublicKey();
                 if (Long.toString(ret.getKeyID()).equalsIgnoreCase(keyId)) {
                     return ret;
                 }
            }
            // No matching ring gives null.
            ret = null;
        } else {
            //discover server key.
            PGPPublicKeyRingCollection lPublRing = m_sharedRing;
            // With a null id the master key of the first shared ring is returned, or null when
            // that collection holds no rings.
            Iterator rrIt = lPublRing.getKeyRings();
            if (rrIt.hasNext()) {
                 ret = ((PGPPublicKeyRing)rrIt.next()).getPublicKey();
            }
        }
        return ret;
    }

    /** Decrypt an armored message string and return the id of the key that signed it. */
    public String signedBy (String data) throws CryptoException, PGPException, IOException {
        File temporaryFile = null;
        try {
            // Copies the text into a scratch file so the file-based overload can parse it as
            // armored input, unlocked with the master password; the scratch file is removed even
            // when parsing fails.
            temporaryFile = FileUtils.newScratchFile("bcpg", "binary");
            FileUtils.writeBytesToFile(temporaryFile.getAbsolutePath(), data.getBytes());
            return signedBy(temporaryFile.getAbsolutePath(), m_masterPassword, true);
        } finally {
            FileUtils.delete(temporaryFile);
        }
    }

    /** Encrypt a string using the server public key. */
    public String encryptString (String in) throws NoSuchProviderException, PGPException, CryptoException {
        // A null recipient selects the server key; output is armored and carries no integrity
        // packet.
        return encryptString(in, null, true, false);
    }

    /** Encrypt a string using a specified recipient key id. */
    public String encryptString(String in, String recipient) throws NoSuchProviderException, PGPException, CryptoException {
        return encryptString(in, recipient, true, false);
    }
    
    /** Encrypt a string with optional armor and integrity metadata. */
    public String encryptString(String in, String recipient, boolean armored, boolean integrity) throws NoSuchProviderException, PGPException, CryptoException {
        File plainFile = null;
        File encryptedFile = null;
        try {
            // The plaintext goes through a scratch file because encryptFile works on files, and
            // the result is read back into a String using the platform default charset.
            plainFile = FileUtils.newScratchFile("tempstr", ".txt");
            FileUtils.writeBytesToFile(plainFile, in.getBytes());
            encryptedFile = encryptFile(plainFile, recipient, armored, integrity, -1);
            return new String(FileUtils.fileToBytes(encryptedFile));
        } catch (IOException e) {
            // IO failures surface unchecked, wrapped in RuntimeException.
            throw new RuntimeException(e);
        } finally {
            // Both the plaintext file and the ciphertext file are removed on every path.
            FileUtils.delete(plainFile);
            FileUtils.delete(encryptedFile);
        }
    }

    /** Decrypt a string using the local secret key. */
    public String decryptString(String in) throws PGPException {
        File encryptedFile = null;
        File decryptedFile = null;
        try {
            // Mirrors encryptString: the ciphertext is written to a scratch file, decryptFile
            // writes the plaintext next to it with "decrypted" appended, and finally removes both.
            encryptedFile = FileUtils.newScratchFile("tempenc", ".pgp");
            FileUtils.writeBytesToFile(encryptedFile, in.getBytes());
            decryptedFile = decryptFile(encryptedFile);
            return new String(FileUtils.fileToBytes(decryptedFile));
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            FileUtils.delete(encryptedFile);
            FileUtils.delete(decryptedFile);
        }
    }

    /** Encrypt a file using the server key (default recipient). */
    public File encryptFile (File file, boolean armored, boolean integrityCheck) throws IOException, NoSuchProviderException, PGPException, CryptoException {
        // Passes -1 as the size limit and null as the recipient, so the server key is used.
        return encryptFile (file, null, armored, integrityCheck, -1);
    }

    /**
     * Streams the file into an AES-256 encrypted packet for one recipient, with no compression or
     * armor and always with an integrity packet; the recipient id follows getPublicKey's decimal
     * rule, and null means the server key.
     */
    public File encryptFileForTransfer(File file, String inRecipientKeyID) throws IOException, PGPException, CryptoException {
        File out = new File(file.getAbsolutePath() + ".pgp");

        // Calling this on each use adds nothing after the first time, since Security.addProvider
        // leaves an already installed provider in place.
        Security.addProvider(new BouncyCastleProvider());
        PGPPublicKey recipientPublicKey = getPublicKey(inRecipientKeyID);
        BcPGPDataEncryptorBuilder encryptorBuilder = new BcPGPDataEncryptorBuilder(PGPEncryptedData.AES_256);
        encryptorBuilder.setWithIntegrityPacket(true);
        encryptorBuilder.setSecureRandom(new SecureRandom());
        PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(encryptorBuilder);
        BcPublicKeyKeyEncryptionMethodGenerator encryptionKeyMethodGenerator = new BcPublicKeyKeyEncryptionMethodGenerator(recipientPublicKey);
        encryptedDataGenerator.addMethod(encryptionKeyMethodGenerator);

        try (OutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(out), (1024 * 64));
                OutputStream pgpEncryptedOutputStream = encryptedDataGenerator.open(fileOutputStream, new byte[(1024 * 64)])) {
            // The file is written as binary literal data, which carries its name and modification
            // time.
            PGPUtil.writeFileToLiteralData(pgpEncryptedOutputStream, PGPLiteralData.BINARY, file, new byte[1024 * 64]);
            return out;
        } catch (IOException | PGPException | RuntimeException e) {
            // A partly written output file is removed before the error is rethrown, so a failed
            // call leaves no truncated .pgp file behind.
            FileUtils.delete(out);
            throw e;
        }
    }

    /** Encrypt a file into a sibling ".pgp" file. */
    public File encryptFile (File file, String inRecipientKeyID, boolean armor, boolean checkIntegrity, long fileSizeLimit) throws IOException, NoSuchProviderException, PGPException, CryptoException{
        // Output is the input path plus ".pgp", overwriting any existing file of that name.
        File out = new File(file.getAbsolutePath() + ".pgp");
        
        //Setup BC provider
        Security.addProvider(new BouncyCastleProvider());
        // The recipient id follows getPublicKey's decimal rule, and null selects the server key.
        PGPPublicKey encKey = getPublicKey(inRecipientKeyID);
        OutputStream out2 = new FileOutputStream(out);
        if (armor) {
            out2 = new ArmoredOutputStream(out2);
        }
        // The whole file is compressed into memory first, which yields the exact length the
        // encrypted packet header needs, so memory use grows with the file size.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        PGPCompressedDataGenerator comData = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
        PGPUtil.writeFileToLiteralData(comData.open(bOut), PGPLiteralData.BINARY, file);

        // comData must be closed before toByteArray so the compressed packet is complete.
        comData.close();
        
        BcPGPDataEncryptorBuilder encryptorBuilder = new BcPGPDataEncryptorBuilder(PGPEncryptedData.AES_256);
        // checkIntegrity decides whether a modification-detection packet is appended, which
        // decryptFile later verifies.
        encryptorBuilder.setWithIntegrityPacket(checkIntegrity);
        encryptorBuilder.setSecureRandom(new SecureRandom());
        PGPEncryptedDataGenerator cPk = new PGPEncryptedDataGenerator(encryptorBuilder);
        BcPublicKeyKeyEncryptionMethodGenerator encryptionKeyMethodGenerator = new BcPublicKeyKeyEncryptionMethodGenerator(encKey);
        cPk.addMethod(encryptionKeyMethodGenerator);
                
        byte[] bytes = bOut.toByteArray();
        // Opening with bytes.length writes a fixed-length packet header, which is why the
        // compressed data had to be fully buffered first.
        OutputStream cOut = cPk.open(out2, bytes.length);
        
        cOut.write(bytes);        
        // The encrypted stream is closed before out2 so its packet is finished before the armor
        // trailer is written and the file is closed.
        cOut.close();
        out2.close();
        return out;
    }
    
    /**
     * Decides by the first text line only: a line starting with "-----BEGIN PGP" means armored,
     * and an empty file, any other first line or a read error gives false.
     */
    public boolean isArmored (File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file.getAbsolutePath())));
            String firstLine = reader.readLine();
            if (firstLine != null && firstLine.startsWith("-----BEGIN PGP")) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                //ignore
            }
        }
        return false;
    }
    
    /**
     * Decrypts a message for a key in the secret ring using the master password, writes the
     * plaintext to the input path with "decrypted" appended, e.g. "/tmp/a.pgp" becomes
     * "/tmp/a.pgpdecrypted", and returns that file.
     */
    public File decryptFile (File encFile) throws IOException, PGPException {
        Security.addProvider(new BouncyCastleProvider());
        InputStream ios = null;
        try {
            // Armor is detected from the file content, not its name, so both forms work from the
            // same entry point.
            if (isArmored(encFile)) {
                ios = new ArmoredInputStream(new FileInputStream(encFile.getAbsolutePath()));
            } else {
                ios = new FileInputStream(encFile);
            }
            PGPObjectFactory pgpF = new PGPObjectFactory(ios, new JcaKeyFingerprintCalculator());
            PGPEncryptedDataList enc;
            // The first object can be a PGP marker packet, in which case the encrypted data list
            // is expected as the second object.
            Object o = pgpF.nextObject();

            if (o instanceof PGPEncryptedDataList) {
                enc = (PGPEncryptedDataList)o;
            } else {
                enc = (PGPEncryptedDataList)pgpF.nextObject();
            }

            // Only the first session key packet is used, so its key id must name a key held in the
            // secret ring.
            PGPPublicKeyEncryptedData pbe = (PGPPublicKeyEncryptedData)enc.getEncryptedDataObjects().next();

            PGPPrivateKey sKey = findPrivateKey(pbe.getKeyID(), m_masterPassword.toCharArray());
            // The JCE route selects the provider by the name "BC", which relies on the
            // registration at the top of this method.
            PublicKeyDataDecryptorFactory decrypterBuilder = new JcePublicKeyDataDecryptorFactoryBuilder().setProvider("BC").build(sKey);
            InputStream clear = pbe.getDataStream(decrypterBuilder);

            PGPObjectFactory plainFact = new PGPObjectFactory(clear, new JcaKeyFingerprintCalculator());

            Object message = plainFact.nextObject();

            // Unwraps one layer of compression if present; a literal data packet is expected next.
            if (message instanceof PGPCompressedData) {
                
                PGPCompressedData cData = (PGPCompressedData)message;
                PGPObjectFactory pgpFact = new PGPObjectFactory(cData.getDataStream(), new JcaKeyFingerprintCalculator());

                message = pgpFact.nextObject();
            }

            File output = null;
            if (message instanceof PGPLiteralData) {
                PGPLiteralData ld = (PGPLiteralData)message;
                output = new File(encFile.getAbsolutePath() + "decrypted");
                try (OutputStream fOut = new FileOutputStream(output)) {
                    InputStream unc = ld.getInputStream();
                    int ch;
                    byte[] buf = new byte[1024];
                    // Copies in 1 KiB chunks, and try-with-resources closes the output before the
                    // integrity check runs.
                    while ((ch = unc.read(buf)) != -1) {
                        fOut.write(buf, 0, ch);
                    }
                }
                // The integrity check can only run after the whole stream has been read, so the
                // file is written first and deleted again if the check fails.
                if (pbe.isIntegrityProtected() && !pbe.verify()) {
                    FileUtils.delete(output);
                    throw new PGPException("Message failed integrity check.");
                }
            } else {
                // A signed message, whose first inner packet is a one-pass signature list, also
                // ends here, since only literal data is accepted after decompression.
                throw new PGPException("Message is not a simple encrypted file - Type not recognised.");
            }
            return output;
        } finally {
            try {
                if (ios != null) {
                    // Only the outer input stream is closed, and an error while closing it is
                    // ignored.
                    ios.close();
                }
            } catch (IOException e) {
                //ignore
            }
        }
    }

    /** Decrypt a PGP file and return the hex id of the key it was signed with. */
    @SuppressWarnings("unchecked")
    public String signedBy (String dataFile, String secretKey, boolean armored) throws IllegalArgumentException, PGPException, IOException {
        // The scratch file receives the decrypted content only while signature checking runs and
        // is deleted in finally; the secretKey argument is the passphrase handed to
        // findPrivateKey.
        File tempFile = FileUtils.newScratchFile("interim", "binary");
        Security.addProvider(new BouncyCastleProvider());

        InputStream sin = null;
        OutputStream bout = null;
        try {
        sin = new FileInputStream(new File(dataFile));
        if (armored) {
            sin = new ArmoredInputStream(sin);
        }

        // PGPUtil.getDecoderStream inspects the stream itself and decodes armor when it finds it,
        // layered over the optional ArmoredInputStream.
        InputStream in = PGPUtil.getDecoderStream(sin);
        bout = new FileOutputStream(tempFile);
        PGPObjectFactory pgpF = new PGPObjectFactory(in, new JcaKeyFingerprintCalculator());
        PGPEncryptedDataList enc = null;
        Object o = pgpF.nextObject();

        if (o instanceof PGPEncryptedDataList) {
            enc = (PGPEncryptedDataList)o;
        } else {
            // As in decryptFile, a leading marker packet is skipped by taking the second object.
            enc = (PGPEncryptedDataList)pgpF.nextObject();
        }

        Iterator<?> it = enc.getEncryptedDataObjects();
        PGPPrivateKey sKey = null;
        PGPPublicKeyEncryptedData pbe = null;

        /**
         * Iterate through the key chain to match the private key with the
         * public key
         */
        while (sKey == null && it.hasNext()) {
            // Tries each session key packet in turn until one names a key in the secret ring, so a
            // message sent to several recipients is opened with whichever key is held here.
            pbe = (PGPPublicKeyEncryptedData) it.next();
            System.out.println(pbe.getKeyID());
            sKey = findPrivateKey(pbe.getKeyID(), secretKey.toCharArray());
        }

        // No held key for any recipient ends the call with IllegalArgumentException before any
        // decryption.
        if (sKey == null) {
            throw new IllegalArgumentException("Secret key for message not found.");
        }

        // here we decrypt the data stream with the secret key
        InputStream clear = pbe.getDataStream(new BcPublicKeyDataDecryptorFactory(sKey));
        PGPObjectFactory plainFact = new PGPObjectFactory(clear, new JcaKeyFingerprintCalculator());
        Object message = plainFact.nextObject();

        boolean exceedMaxFileSize = false;
        int count = 0;
        String signingKeyId = null;
        PGPOnePassSignature onePassSignature = null;
        String pendingKeyId = null;
        // pgpFact starts as the decrypted-stream factory and is replaced by the inner factory when
        // compressed data is met, so later packets are read from inside the compression layer.
        PGPObjectFactory pgpFact = plainFact;

        // iterate through the decoded data to retrieve the file contents
        while (message != null) {

            if (message instanceof PGPCompressedData) {
                System.out.println("Compressed data, can decrypt this");
                PGPCompressedData cData = (PGPCompressedData) message;
                pgpFact = new PGPObjectFactory(cData.getDataStream(), new JcaKeyFingerprintCalculator());
            } else if (message instanceof PGPLiteralData) {
                System.out.println("Decryptable Data");
                PGPLiteralData ld = (PGPLiteralData) message;
                InputStream unc = ld.getInputStream();
                int ch;

                // Reads byte by byte so each byte can also feed the one-pass signature; the
                // literal data must be fully read before the trailing signature list arrives.
                while ((ch = unc.read()) >= 0) {
                    bout.write(ch);
                    if (onePassSignature != null) {
                        onePassSignature.update((byte) ch);
                    }
                }

            } else if (message instanceof PGPOnePassSignatureList) {
                System.out.println("OnePass Signature list.. ");

                boolean signed = true;
                // Read PGPOnePassSignatureList object and process it.
                // The list can contain more than one element, but in common cases it won't.
                // Instead of this loop we can use the first object on the list.
                PGPOnePassSignatureList onePassSignatureList = (PGPOnePassSignatureList) message;
                // Initializes only the first one-pass signature whose key is in the public or
                // shared ring; with forceSignatures an unknown key ends the call, otherwise the
                // next entry is tried.
                for (int i = 0; i < onePassSignatureList.size(); i++) {
                    // Get Public Key record that was used to sign
                    String signedWithKeyId = Long.toHexString(onePassSignatureList.get(i).getKeyID());
                    info(this, "Signed with [" + signedWithKeyId + "]");
                    // look up the signing key
                    PGPPublicKey signerKey = findSigningKey(onePassSignatureList.get(i).getKeyID());
                    if (signerKey != null) {
                        System.out.println("Check key [" + signedWithKeyId + "] is valid");
                        onePassSignature = onePassSignatureList.get(i);
                        onePassSignature.init(new BcPGPContentVerifierBuilderProvider(), signerKey);
                        pendingKeyId = signedWithKeyId;
                        break;
                    }
                    error(this, "Dont have that key in my keychain");
                    error(this, "Forced Signing is on. The signature key [" + signedWithKeyId + "] is unkown.");
                    if (forceSignatures) {
                        throw new PGPException("Forced Signing is on. The signature key [" + signedWithKeyId + "] is unkown.");
                    }
                }
            } else if (message instanceof PGPSignatureList) {
                // A signature list is checked only against the initialized one-pass signature,
                // matched by key id, and signingKeyId is set only when verification succeeds.
                if (onePassSignature != null) {
                    PGPSignatureList signatureList = (PGPSignatureList) message;
                    for (int i = 0; i < signatureList.size(); i++) {
                        PGPSignature signature = signatureList.get(i);
                        if (signature.getKeyID() == onePassSignature.getKeyID()) {
                            if (onePassSignature.verify(signature)) {
                                signingKeyId = pendingKeyId;
                            } else {
                                error(this, "Signature from key [" + pendingKeyId + "] does not match the message.");
                                if (forceSignatures) {
                                    throw new PGPException("Signature from key [" + pendingKeyId + "] does not match the message.");
                                }
                            }
                            break;
                        }
                    }
                }
            } else {
                info(this, "Received a [" + message.getClass().getName() + "]");
            }

            // The loop ends when the current factory returns null at the end of its stream.
            message = pgpFact.nextObject();
        }

        // Returns the hex id, e.g. "1234abcd5678ef90", of a verified signer, or null for an
        // unsigned message, and for an unknown signer or a failed verification when
        // forceSignatures is off.
        return signingKeyId;
        } finally {
            try {
                if (bout != null) {
                    bout.close();
                }
            } catch (IOException e) {
                //ignore
            }
            try {
                if (sin != null) {
                    sin.close();
                }
            } catch (IOException e) {
                //ignore
            }
            // The scratch file is deleted only after both streams are closed, and on every exit
            // path.
            FileUtils.delete(tempFile);
        }
    }

    /**
     * Extract the private key with the given id from the secret keyring.
     *
     * @return the private key, or null if the secret ring has no such key
     * @throws PGPException
     */
    private PGPPublicKey findSigningKey(long keyId) throws PGPException {
        // Looks in the public ring first, then the shared ring, so an id present in both resolves
        // to the public ring's copy; null when neither holds it.
        PGPPublicKey key = null;
        if (m_publicRing != null) {
            key = m_publicRing.getPublicKey(keyId);
        }
        if (key == null && m_sharedRing != null) {
            key = m_sharedRing.getPublicKey(keyId);
        }
        return key;
    }

    /**
     * Looks a secret key up by id in the secret ring and unlocks it with the passphrase, returning
     * null for an unknown id; m_secretRing must be loaded, and a wrong passphrase makes
     * extractPrivateKey throw a PGPException.
     */
    @SuppressWarnings("unchecked")
    private PGPPrivateKey findPrivateKey(long keyId, char[] pass) throws PGPException {
        PGPSecretKey pgpSecKey = m_secretRing.getSecretKey(keyId);

        if (pgpSecKey == null) {
            return null;
        }

        PBESecretKeyDecryptor pbeDecryptor = new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(pass);
        return pgpSecKey.extractPrivateKey(pbeDecryptor);
    }
}
