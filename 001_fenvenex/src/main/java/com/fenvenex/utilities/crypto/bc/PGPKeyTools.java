package com.fenvenex.utilities.crypto.bc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;

/**
 * Bouncy Castle OpenPGP key helpers: key pair generation (RSA master, ElGamal sub key), the key
 * ring generator, secret/public ring collections, armored text output and loading armored (or
 * binary) collections back.
 */
public class PGPKeyTools {

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * A key pair for the given algorithm ("RSA", "DSA" or "ELGAMAL"); RSA pairs are general
     * purpose (sign and encrypt).
     */
    public static PGPKeyPair generateKeyPair(int strength, String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException, PGPException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm, BouncyCastleProvider.PROVIDER_NAME);
        kpg.initialize(strength);
        KeyPair kp = kpg.generateKeyPair();
        int tag;
        if ("RSA".equalsIgnoreCase(algorithm)) {
            tag = PublicKeyAlgorithmTags.RSA_GENERAL;
        } else if ("DSA".equalsIgnoreCase(algorithm)) {
            tag = PublicKeyAlgorithmTags.DSA;
        } else {
            tag = PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT;
        }
        return new JcaPGPKeyPair(tag, kp, new Date());
    }

    /** An ElGamal encryption key pair, used as the sub key. */
    public static PGPKeyPair generateElGamalKeyPair(int strength) throws NoSuchAlgorithmException, NoSuchProviderException, PGPException {
        return generateKeyPair(strength, "ELGAMAL");
    }

    /**
     * A ring generator with the master pair certified for the identity and the sub pair added;
     * the secret keys are protected by the pass phrase (AES-256). A validity of 0 seconds means
     * the keys never expire.
     */
    public static PGPKeyRingGenerator createPGPKeyRingGenerator(PGPKeyPair masterKeyPair, PGPKeyPair subKeyPair, String identity, char[] passPhrase, long validSeconds) throws PGPException {
        PGPDigestCalculator sha1Calc = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);

        PGPSignatureSubpacketGenerator masterSubpackets = new PGPSignatureSubpacketGenerator();
        masterSubpackets.setKeyFlags(false, KeyFlags.CERTIFY_OTHER | KeyFlags.SIGN_DATA | KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE);
        masterSubpackets.setPreferredSymmetricAlgorithms(false, new int[] { SymmetricKeyAlgorithmTags.AES_256, SymmetricKeyAlgorithmTags.AES_128 });
        masterSubpackets.setPreferredHashAlgorithms(false, new int[] { HashAlgorithmTags.SHA256, HashAlgorithmTags.SHA1 });
        if (validSeconds > 0) {
            masterSubpackets.setKeyExpirationTime(false, validSeconds);
        }

        PGPSignatureSubpacketGenerator subSubpackets = new PGPSignatureSubpacketGenerator();
        subSubpackets.setKeyFlags(false, KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE);
        if (validSeconds > 0) {
            subSubpackets.setKeyExpirationTime(false, validSeconds);
        }

        PGPKeyRingGenerator generator = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, masterKeyPair, identity, sha1Calc,
                masterSubpackets.generate(), null,
                new JcaPGPContentSignerBuilder(masterKeyPair.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256).setProvider(BouncyCastleProvider.PROVIDER_NAME),
                new JcePBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256, sha1Calc).setProvider(BouncyCastleProvider.PROVIDER_NAME).build(passPhrase));
        generator.addSubKey(subKeyPair, subSubpackets.generate(), null);
        return generator;
    }


    public static PGPSecretKeyRingCollection generateSecretKeyRingCollection(PGPKeyRingGenerator generator) throws IOException, PGPException {
        PGPSecretKeyRing ring = generator.generateSecretKeyRing();
        return new PGPSecretKeyRingCollection(java.util.Collections.singletonList(ring));
    }

    public static PGPPublicKeyRingCollection generatePublicKeyRingCollection(PGPKeyRingGenerator generator) throws IOException, PGPException {
        PGPPublicKeyRing ring = generator.generatePublicKeyRing();
        return new PGPPublicKeyRingCollection(java.util.Collections.singletonList(ring));
    }

    public static String getArmoredSecretKeyCollection(PGPSecretKeyRingCollection collection) throws IOException {
        return armor(collection.getEncoded());
    }

    public static String getArmoredPublicKeyCollection(PGPPublicKeyRingCollection collection) throws IOException {
        return armor(collection.getEncoded());
    }

    public static String getArmoredPublicKey(PGPPublicKey key) throws IOException {
        return armor(key.getEncoded());
    }

    private static String armor(byte[] encoded) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ArmoredOutputStream armored = new ArmoredOutputStream(bytes)) {
            armored.write(encoded);
        }
        return bytes.toString("ISO-8859-1");
    }

    /** Loads a secret key ring collection from armored or binary bytes. */
    public static PGPSecretKeyRingCollection loadSecretKeyCollection(byte[] keyBytes) throws IOException, PGPException {
        try (InputStream in = PGPUtil.getDecoderStream(new ByteArrayInputStream(keyBytes))) {
            return new PGPSecretKeyRingCollection(in, new JcaKeyFingerprintCalculator());
        }
    }

    /** Loads a public key ring collection from armored or binary bytes. */
    public static PGPPublicKeyRingCollection loadPublicKeyCollection(byte[] keyBytes) throws IOException, PGPException {
        try (InputStream in = PGPUtil.getDecoderStream(new ByteArrayInputStream(keyBytes))) {
            return new PGPPublicKeyRingCollection(in, new JcaKeyFingerprintCalculator());
        }
    }
}
