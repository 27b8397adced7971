/*
 * Defines the contract for the RSA signing key, its key id, the published JWKS text and the token
 * field cipher. A single shared instance is created lazily on first use.
 */
package rallemex.iccube.server.mcp;

import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public abstract class MCPKeyProvider {

    private static MCPKeyProvider INSTANCE;

    /**
     * Synchronized so concurrent first callers share one generated key set. Every later call
     * returns the same instance, so keys stay fixed for the process lifetime.
     */
    public static synchronized MCPKeyProvider getOrCreateInstance() throws NoSuchAlgorithmException {
        if (INSTANCE == null) {
            INSTANCE = MCPKeyProviderJWKS.create();
        }
        return INSTANCE;
    }

    public MCPKeyProvider() {
    }

    public abstract String getJWKS();

    public abstract RSAPrivateKey signingPrivateKey();

    public abstract RSAPublicKey signingPublicKey();

    public abstract String signingKeyId();

    public abstract MCPTokenCrypto getCrypto();

}
