/*
 * Generates a fresh RSA key pair and a random key id when first needed. It publishes only the
 * public half as a JWKS JSON string and bundles a new MCPTokenCrypto. All values are fixed after
 * create and are returned as they are by the accessors.
 */
package rallemex.iccube.server.mcp;

import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.RSAKey;

import rallemex.iccube.olap.loggers.OlapLoggers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.UUID;

class MCPKeyProviderJWKS extends MCPKeyProvider {

    private final String jwks;
    private final RSAPrivateKey privateKey;
    private final RSAPublicKey publicKey;
    private final String keyId;
    private final MCPTokenCrypto crypto;

    private MCPKeyProviderJWKS (
        String jwks,
        RSAPrivateKey privateKey,
        RSAPublicKey publicKey,
        String keyId,
        MCPTokenCrypto crypto
    ) {
        this.jwks = jwks;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.keyId = keyId;
        this.crypto = crypto;
    }

    static MCPKeyProviderJWKS create() throws NoSuchAlgorithmException {
        // 2048-bit RSA suits RS256, the algorithm MCPToken uses to sign and verify.
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(2048);
        KeyPair keyPair = keyGen.generateKeyPair();

        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();

        // A random UUID key id; MCPToken puts it in the JWS header and uses it to select the
        // verification key.
        String keyId = UUID.randomUUID().toString();

        // only the public part is published in the JWKS
        RSAKey signingKey = new RSAKey.Builder((RSAPublicKey) keyPair.getPublic())
            .privateKey(keyPair.getPrivate())
            .keyUse(KeyUse.SIGNATURE)
            .keyID(keyId)
            .build();

        // toPublicJWK drops the private parameters, so the serialised set contains only the public
        // key, its use and its id.
        String jwks = new JWKSet(signingKey.toPublicJWK()).toString();

        // Logs the published JWKS, which holds only public key material.
        OlapLoggers.AI.info("[AI] jwks.json %s".formatted(jwks));

        // The field cipher is created alongside the keys and shares their lifetime, so encrypted
        // claim fields decrypt only within the same process.
        MCPTokenCrypto crypto = MCPTokenCrypto.create();

        return new MCPKeyProviderJWKS(
            jwks,
            privateKey,
            publicKey,
            keyId,
            crypto
        );
    }

    @Override
    public String getJWKS() {
        return jwks;
    }

    @Override
    public RSAPrivateKey signingPrivateKey() {
        return privateKey;
    }

    @Override
    public RSAPublicKey signingPublicKey() {
        return publicKey;
    }

    @Override
    public String signingKeyId() {
        return keyId;
    }

    @Override
    public MCPTokenCrypto getCrypto() {
        return crypto;
    }

}
