package rallemex.iccube.server.request.processor.ai;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Provides the user, authentication and MCP endpoint data used by AI requests.
 */
public interface AIClaimsSetProvider {

    @Nullable String getUserTenantName();
    String getUserName();
    @Nullable Map<String, String> getAuthHttpHeaders();
    @Nullable Map<String, String> getAuthHttpParams();
    @Nullable String getServerID();
    /**
     * Unlike the fields marked Nullable, the user name and MCP address and context are expected to
     * be non-null.
     */
    String getMCPAddress();
    String getMCPContext();

    /**
     * Returns the AI authorization profile of the user.
     */
    AIAuthorizationProfile getAuthorizationProfile();
}
