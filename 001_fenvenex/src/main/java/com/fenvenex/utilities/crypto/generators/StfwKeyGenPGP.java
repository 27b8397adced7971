package com.fenvenex.utilities.crypto.generators;

import com.fenvenex.exception.StfwKeyGenException;
import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.crypto.bc.PGPKeyTools;

import java.security.Provider;
import java.security.Security;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;

/**
 * Builds a PGP key pair and stores it both as key ring collections and as armored text through the
 * inherited setters.
 */
public class StfwKeyGenPGP extends absKeyGen {
    /**
     * S.T.F.W.'s PGP style Key generator
     *
     */
    public StfwKeyGenPGP() {
        super();
    }

    /*
     * Generate an encryption key pair with the default pass phrase, the setting
     * fenvenex.pgp.passphrase ("changeit" when not given)
     *
     * @param length the key strength in bits
     * @param ident  the identity of the key
     */
    public void generate(int length, String ident) throws StfwKeyGenException {
        // Delegates to the three-argument form with the pass phrase of the setting, so every key
        // made this way shares the protection that setting gives.
        this.generate(length, ident, System.getProperty("fenvenex.pgp.passphrase", "changeit"));
    }

    /*
     * Generate an encryption key pair
     *
     * @param length   the key strength in bits
     * @param ident    the identity of the key
     * @param password the pass phrase protecting the secret key
     */
    public void generate(int length, String ident, String password) throws StfwKeyGenException {
        try {
            String identity = ident;
            String passPhrase = password;
            int strength = length;
            // Zero days is passed on unchanged as a lifetime of 0 seconds; 30 days would be
            // 30*24*60*60 = 2592000 seconds.
            long validDays = 0L;

            // Logs every installed security provider and all of its property keys, so the trace
            // level can be very long.
            for( Provider p : Security.getProviders() ) {
                ServerLogger.info(this,"Security Provider {" + p.getName() + "} " + p.getVersion());
                ServerLogger.trace(this,"   [" + p.getInfo() + "]");
                Enumeration<Object> k = p.keys();
                while( k.hasMoreElements() ) {
                    ServerLogger.trace(this,"      " + k.nextElement());
                }
            }

            PGPKeyPair          dsaKeyPair = PGPKeyTools.generateKeyPair(strength, "RSA");
            PGPKeyPair          elgKeyPair = PGPKeyTools.generateElGamalKeyPair(strength);

            // The RSA pair is given as the first key and the ElGamal pair as the second, in the
            // same order as the generator call's arguments.
            PGPKeyRingGenerator keyRingGen = PGPKeyTools.createPGPKeyRingGenerator(dsaKeyPair, elgKeyPair, identity, passPhrase.toCharArray(), validDays*24*60*60);

            // The secret collection is built before the public one, and both are taken from the
            // same generator.
            m_secretRing = PGPKeyTools.generateSecretKeyRingCollection(keyRingGen);

            setPrivateKey(PGPKeyTools.getArmoredSecretKeyCollection(m_secretRing));

            m_sharedRing = PGPKeyTools.generatePublicKeyRingCollection(keyRingGen);

            setSharedKey(PGPKeyTools.getArmoredPublicKeyCollection(m_sharedRing));

            // Only the first key of the first ring is kept; next() throws if the collection is
            // empty.
            m_publicKey = m_sharedRing.getKeyRings().next().getPublicKey();

            setPublicKey(PGPKeyTools.getArmoredPublicKey(m_sharedRing.getKeyRings().next().getPublicKey()));

            //
            // Build the key id and identity text of the first key in this ring
            //
            Iterator<PGPPublicKeyRing>  iUserIDs          = m_sharedRing.getKeyRings();
            if( iUserIDs.hasNext() ) {
                PGPPublicKey   firstPublicKey           = iUserIDs.next().getPublicKey();
                String         keyID                    = Long.toHexString( firstPublicKey.getKeyID() );

                // Keeps the last 8 hex digits, e.g. "1a2b3c4d5e6f7a8b" becomes "5e6f7a8b".
                // toHexString drops leading zeros, so a shorter string makes the index negative
                // and substring throws.
                keyID = keyID.substring( keyID.length()-8, keyID.length() ); // Keep the last 8 hex digits

                Iterator<String>       iIdents                  = firstPublicKey.getUserIDs();
                if( iIdents.hasNext() ) {
                    String                  theFirstKeyIdent        = StringtoSafe( iIdents.next() );
                    // Removes the master suffix so that only the plain identity is joined to the
                    // key id.
                    if( theFirstKeyIdent.endsWith( m_masterSuffix) ) {
                        theFirstKeyIdent = theFirstKeyIdent.substring(0, theFirstKeyIdent.length()-m_masterSuffix.length());
                    }

                    String _masterKeyIdAndIdent = keyID + "  " + theFirstKeyIdent;
                }

            }

        } catch (PGPException t) {
            ServerLogger.error(t.getMessage(), t);
            throw new StfwKeyGenException(t.getMessage(), t);
        } catch(Throwable t) {
            ServerLogger.error(t.getMessage(), t);
            throw new StfwKeyGenException(t.getMessage(), t);
        }
    }

//-----------------------[ Private Variables ]-----------------
    private String                          m_masterSuffix                  = "-$$MARLOWE$$";

    private PGPSecretKeyRingCollection      m_secretRing;
    private PGPPublicKeyRingCollection      m_sharedRing;
    private PGPPublicKey                    m_publicKey;
    private PGPPublicKeyRingCollection      m_publicRing;

}
