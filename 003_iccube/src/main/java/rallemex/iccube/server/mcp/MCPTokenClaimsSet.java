/*
 * Models the custom "cs" claim as a plain string-keyed map. It is built from a request context
 * with an optional encrypted principal payload, and rebuilt from a verified JWT by decrypting that
 * payload in place. wrapForAuth then uses the decrypted payload as a key into the shared principal
 * map. Missing user or principal data is reported with IllegalArgumentException.
 */
package rallemex.iccube.server.mcp;

import com.nimbusds.jwt.JWTClaimsSet;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.request.processor.ai.AIClaimsSetProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Extends HashMap so the JWT library can serialise it directly as a JSON object claim.
 */
public class MCPTokenClaimsSet extends HashMap<String, Object> {

    // claims set
    public static final String ICCUBE = "icCube";
    public static final String URL = "url";
    public static final String TENANT = "tenant";
    public static final String USER = "user";
    public static final String PERMS = "perms";
    public static final String PROFILE = "profile";
    public static final String PRINCIPAL = "principal";

    private MCPTokenClaimsSet() {}

    public MCPTokenClaimsSet(Map<String, Object> cs) {
        super(cs);
    }

    /**
     * Copies server id, MCP address, tenant, user, permissions context and authorization profile
     * from the context. Null values are stored as they are.
     */
    public static MCPTokenClaimsSet create(MCPTokenCrypto crypto, @Nullable String call, AIClaimsSetProvider context) {
        MCPTokenClaimsSet cs = new MCPTokenClaimsSet();

        cs.put(ICCUBE, context.getServerID());
        cs.put(URL, context.getMCPAddress());
        cs.put(TENANT, context.getUserTenantName());
        cs.put(USER, context.getUserName());
        cs.put(PERMS, context.getMCPContext());
        cs.put(PROFILE, context.getAuthorizationProfile());

        // Without a call value no PRINCIPAL entry is stored, and wrapForAuth on such a set throws.
        if (call != null) {
            cs.put(PRINCIPAL, crypto.encryptField(Map.of("payload", call)));
        }

        return cs;
    }

    /**
     * Takes the "cs" map from the JWT and wraps it in a new set; it assumes the claim is a JSON
     * object.
     */
    public static MCPTokenClaimsSet create(MCPTokenCrypto crypto, JWTClaimsSet jwt) {
        Map<String, Object> cs = (Map<String, Object>) jwt.getClaims().get("cs");

        Object principal = cs.get(PRINCIPAL);
        // An encrypted principal arrives as a String and is replaced by its decrypted form;
        // non-string values are left unchanged.
        if (principal instanceof String principalS) {
            cs.put(PRINCIPAL, crypto.decryptField(principalS));
        }

        return new MCPTokenClaimsSet(cs);
    }

    /**
     * A placeholder set with fixed url, user and perms values and no principal, so it passes
     * getUserName but not wrapForAuth.
     */
    public static MCPTokenClaimsSet createForCancel() {
        MCPTokenClaimsSet cs = new MCPTokenClaimsSet();

        cs.put(URL, "nowhere.com");
        cs.put(USER, "cancel");
        cs.put(PERMS, "cancel");

        return cs;
    }

    /**
     * Only a non-blank String counts; null, blank or non-string values throw.
     */
    public String getUserName() {
        Object user = get(USER);
        if (user instanceof String userS) {
            if (CdStringUtils.isNotNullAndNotBlank(userS)) {
                return userS;
            }
        }

        throw new IllegalArgumentException("internal error: missing user");
    }

    /**
     * Reads the decrypted principal map and its "payload" entry and looks that value up in
     * principals. A missing map, a missing payload or an unknown key all throw the same exception.
     */
    public OlapPrincipal wrapForAuth(ConcurrentHashMap<String, OlapPrincipal> principals) {
        Map<String, String> plain = (Map<String, String>) get(PRINCIPAL);
        if (plain != null) {
            String call = plain.get("payload");
            if (call != null) {
                OlapPrincipal principal = principals.get(call);
                if (principal != null) {
                    return principal;
                }
            }
        }

        throw new IllegalArgumentException("internal error: missing principal");
    }

}
