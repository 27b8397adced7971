/*
 * Produces the auth token string for MCP calls, and adapts a UX query context to the AI claims
 * provider interface. createAuthToken uses a token from the AI_DEV_TOKEN environment variable if
 * one is set; otherwise it builds a claims set from the key provider's crypto object, the call and
 * the context, and turns it into a token. The provider returned by fromQueryContext reads the
 * query context on every getter call instead of capturing values when it is created.
 */
package rallemex.iccube.server.mcp;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.request.processor.ai.AIAuthorizationProfile;
import rallemex.iccube.server.request.processor.ai.AIClaimsSetProvider;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public abstract class MCPUtils {

  /**
   * The private constructor together with abstract keeps this a holder of static helpers only.
   */
  private MCPUtils() {
  }

  //--

  @Nullable
  public static String getDevTokenS() {
    return System.getenv("AI_DEV_TOKEN");
  }

  /**
   * When the environment token is set, call and context are not used and onCreated is not invoked,
   * so the callback only sees tokens that were actually created here.
   */
  public static String createAuthToken(MCPKeyProvider keys, @Nullable String call, AIClaimsSetProvider context, @Nullable Consumer<String> onCreated) {
    String devTokenS = getDevTokenS();
    String tokenS;
    // A null, empty or whitespace-only variable counts as unset and falls through to creating a
    // token.
    if (CdStringUtils.isNotNullAndNotBlank(devTokenS))
      tokenS = devTokenS;
    else {
      tokenS = MCPToken.create(keys, MCPTokenClaimsSet.create(keys.getCrypto(), call, context));
      if (onCreated != null)
        onCreated.accept(tokenS);
    }
    return tokenS;
  }

  //--


  public static AIClaimsSetProvider fromQueryContext(UxQueryContext queryContext) {

    // The anonymous provider keeps a reference to queryContext, so it reflects that context's
    // state at the time each getter is called.
    return new AIClaimsSetProvider() {
      @Nullable
      @Override
      public String getUserTenantName() {
        return queryContext.getUserTenantName();
      }

      @Override
      public String getUserName() {
        return queryContext.getUserName();
      }

      @Nullable
      @Override
      public Map<String, String> getAuthHttpHeaders() {
        // Expects the session context to carry a user principal; the headers come from that
        // principal as it is when the method is called.
        OlapPrincipal principal = queryContext.getSessionContext().getUser();
        return principal.getAuthHttpHeaders();
      }

      @Nullable
      @Override
      public Map<String, String> getAuthHttpParams() {
        OlapPrincipal principal = queryContext.getSessionContext().getUser();
        return principal.getAuthHttpParams();
      }

      @Nullable
      @Override
      public String getServerID() {
        IcCubeServerApplicationContext applicationContext = queryContext.getApplicationContext();
        return applicationContext.getConfiguration().getNullableId();
      }

      @Override
      public String getMCPAddress() {
        IcCubeServerApplicationContext applicationContext = queryContext.getApplicationContext();
        MCPComponent mcp = applicationContext.getMCPComponent();
        // A server without an MCP component gets an IllegalArgumentException here rather than a
        // null address.
        if (mcp != null)
          return mcp.getAddress();
        throw new IllegalArgumentException("missing MCP component");
      }

      @Override
      public String getMCPContext() {
        OlapRolePermissions perms = queryContext.getCurrentPermissions();
        return perms.getMCPContext();
      }

      @Override
      public AIAuthorizationProfile getAuthorizationProfile() {
        // The profile is derived from the role permissions current at call time, like
        // getMCPContext.
        return AIAuthorizationProfile.fromPermissions(queryContext.getCurrentPermissions());
      }
    };
  }
}
