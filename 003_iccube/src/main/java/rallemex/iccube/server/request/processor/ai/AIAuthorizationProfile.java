package rallemex.iccube.server.request.processor.ai;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.authorizationx.flat.definition.ai.OlapAIFeature;

import java.util.Set;

/**
 * AI-specific authorization flags derived from role permissions.
 */
public class AIAuthorizationProfile {

    /**
     * {@code true} for the administrator role.
     */
    public final boolean withAdmin;

    /**
     * {@code true} for administrators and for users with at least one allowed AI feature.
     */
    public final boolean withConversations;

    public AIAuthorizationProfile(final boolean withAdmin, final boolean withConversations) {
        this.withAdmin = withAdmin;
        this.withConversations = withConversations;
    }

    /** Full-access profile for tests. */
    public static AIAuthorizationProfile forTest() {
        return new AIAuthorizationProfile(true, true);
    }

    /**
     * Derives a profile from role permissions.
     * <p>
     * <b>withAdmin</b> is {@code true} when the role name is "administrator".
     * <p>
     * <b>withConversations</b> is {@code true} for administrators and when the role has
     * at least one allowed AI feature.
     */
    public static AIAuthorizationProfile fromPermissions(final OlapRolePermissions perms) {
        // Only the exact, case-sensitive role name "administrator" gets full access; it skips the
        // AI permission lookup.
        if ("administrator".equals(perms.getRoleName())) {
            return new AIAuthorizationProfile(true, true);
        }
        final java.util.Set<OlapAIFeature> features = perms.getAIPermissions().getAllowedFeatures();
        final boolean withAdmin = false;
        // A role with an empty allowed-feature set gets no conversations; a role that is not
        // administrator never gets admin.
        final boolean withConversations = !features.isEmpty();
        return new AIAuthorizationProfile(withAdmin, withConversations);
    }
}
