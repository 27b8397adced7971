/*
 * Issues and checks short-lived RS256 JWTs that carry an MCPTokenClaimsSet under the "cs" claim.
 * Both methods take their key, key id and field cipher from the supplied MCPKeyProvider, so tokens
 * verify only against the provider that signed them. Any failure is logged and replaced by a
 * RuntimeException with a generic message and no cause attached.
 */
package rallemex.iccube.server.mcp;

import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.source.ImmutableJWKSet;
import com.nimbusds.jose.proc.JWSVerificationKeySelector;
import com.nimbusds.jose.proc.SecurityContext;
import com.nimbusds.jose.proc.SimpleSecurityContext;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.nimbusds.jwt.proc.BadJWTException;
import com.nimbusds.jwt.proc.DefaultJWTClaimsVerifier;
import com.nimbusds.jwt.proc.DefaultJWTProcessor;

import rallemex.iccube.olap.loggers.OlapLoggers;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public class MCPToken {

    /**
     * Fixed issuer; verify requires an exact match.
     */
    private static final String ISSUER = "https://token-issuer.example";
    /**
     * Tokens are issued for both audiences, and verify accepts a token whose audience list shares
     * at least one entry with this set.
     */
    private static final Set<String> AUDIENCE = Set.of(
        "https://token-issuer.example/app/ai",
        "https://token-issuer.example/app/mcp"
    );
    /**
     * A token issued at time t carries expiration t + 10 minutes and is rejected after that by the
     * claims verifier.
     */
    private static final Duration TOKEN_TTL = Duration.ofMinutes(10);

    /**
     * The subject is the claim set's user name, and getUserName throws if it is missing or blank.
     * issue and not-before times are both now, and the random jti makes each token distinct. The
     * claim set map itself is embedded as "cs".
     */
    public static String create(MCPKeyProvider keys, MCPTokenClaimsSet claimSet) {
        try {
            Instant now = Instant.now();

            JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .subject(claimSet.getUserName())
                .issuer(ISSUER)
                .audience(Arrays.asList(AUDIENCE.toArray(new String[0])))
                .issueTime(Date.from(now))
                .notBeforeTime(Date.from(now))
                .expirationTime(Date.from(now.plus(TOKEN_TTL)))
                .jwtID(UUID.randomUUID().toString())
                .claim("cs", claimSet)
                .build();

            // The header names RS256 and the provider's key id, and the same key id is used to
            // find the public key in verify.
            SignedJWT signedJWT = new SignedJWT(
                new JWSHeader.Builder(JWSAlgorithm.RS256)
                    .keyID(keys.signingKeyId())
                    .type(JOSEObjectType.JWT)
                    .build(),
                claims
            );

            signedJWT.sign(new RSASSASigner(keys.signingPrivateKey()));

            return signedJWT.serialize();
        } catch (Exception ex) {
            OlapLoggers.AI.error("[AI] token creation error", ex);
            throw new RuntimeException("[AI] token error");
        }
    }

    /**
     * Verifies signature, issuer, required claims, time window and audience, then rebuilds the
     * claim set, decrypting the principal field.
     */
    public static MCPTokenClaimsSet verify(MCPKeyProvider keys, String tokenS) {
        try {
            DefaultJWTProcessor<SecurityContext> processor = new DefaultJWTProcessor<SecurityContext>();

            // Only RS256 with the provider's single public key is accepted, so tokens signed with
            // another key or algorithm fail.
            processor.setJWSKeySelector(new JWSVerificationKeySelector<>(
                JWSAlgorithm.RS256,
                new ImmutableJWKSet<>(new JWKSet(new RSAKey.Builder(keys.signingPublicKey())
                    .keyID(keys.signingKeyId())
                    .build()
                ))
            ));

            // Requires an exact issuer match and presence of sub, iss, aud, exp, iat, jti and cs.
            // The base verifier also rejects expired or not-yet-valid tokens.
            DefaultJWTClaimsVerifier<SecurityContext> claimsVerifier = new DefaultJWTClaimsVerifier<SecurityContext>(
                new JWTClaimsSet.Builder().issuer(ISSUER).build(),
                Set.of("sub", "iss", "aud", "exp", "iat", "jti", "cs")
            ) {
                @Override
                public void verify(JWTClaimsSet claimsSet, SecurityContext context) throws BadJWTException {
                    super.verify(claimsSet, context);

                    // ensures that audience list intersects
                    if (claimsSet.getAudience() == null || claimsSet.getAudience().stream().noneMatch(AUDIENCE::contains)) {
                        throw new BadJWTException("invalid audience");
                    }
                }
            };

            processor.setJWTClaimsSetVerifier(claimsVerifier);

            // Parses, selects the key by algorithm, checks the signature and then runs the claims
            // verifier above; any failure throws.
            JWTClaimsSet claimsSet = processor.process(tokenS, new SimpleSecurityContext());

            return MCPTokenClaimsSet.create(keys.getCrypto(), claimsSet);
        } catch (Exception ex) {
            OlapLoggers.AI.error("[AI] token verification failed", ex);
            throw new RuntimeException("[AI] token error");
        }
    }

}
