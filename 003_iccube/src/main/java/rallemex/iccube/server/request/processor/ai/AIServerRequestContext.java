/*
 * Per-request state shared between the serving thread and the cancel callback: the open upstream
 * stream plus the cancelled and done flags. All three are volatile, so a write on one thread is
 * seen by the other. The context also supplies claim data for the outbound token, drawn from the
 * session user, the server configuration, the MCP component and the current role permissions.
 */
package rallemex.iccube.server.request.processor.ai;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.mcp.MCPComponent;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AIServerRequestContext
        extends IcCubeServerRequestContext<AIServerRequest, AIServerReply>
        implements AIClaimsSetProvider {

    /**
     * Set while the backend body is being copied and cleared afterwards; null outside that window.
     */
    @Nullable
    private volatile Closeable activeUpstreamStream;
    private volatile boolean cancelled;
    private volatile boolean done;

    public AIServerRequestContext(IcCubeServerSessionContext sessionContext, AIServerRequest request) {
        super(sessionContext, request);
    }

    /**
     * No reply object is built for AI requests, since the processor writes the servlet response
     * itself.
     */
    @Override
    public AIServerReply getRequestReply() {
        throw new RuntimeException("internal error : inconsistent getRequestReply usage");
    }

    @Nullable
    @Override
    public Map<String, String> getAuthHttpHeaders() {
        OlapPrincipal principal = getSessionContext().getUser();
        return principal.getAuthHttpHeaders();
    }

    @Nullable
    @Override
    public Map<String, String> getAuthHttpParams() {
        OlapPrincipal principal = getSessionContext().getUser();
        return principal.getAuthHttpParams();
    }

    @Nullable
    @Override
    public String getServerID() {
        IcCubeServerApplicationContext applicationContext = sessionContext.getApplicationContext();
        return applicationContext.getConfiguration().getNullableId();
    }

    @Override
    public String getMCPAddress() {
        MCPComponent mcp = getMCPComponent();
        return mcp.getAddress();
    }

    @Override
    public String getMCPContext() {
        OlapRolePermissions perms = getCurrentPermissions();
        return perms.getMCPContext();
    }

    @Override
    public AIAuthorizationProfile getAuthorizationProfile() {
        return AIAuthorizationProfile.fromPermissions(getCurrentPermissions());
    }

    public void registerUpstreamStream(Closeable stream) {
        this.activeUpstreamStream = stream;
    }

    /**
     * Reads the field once so that a concurrent clear cannot cause a null dereference; close
     * errors are ignored.
     */
    public void closeUpstreamStreamQuietly() {
        Closeable stream = this.activeUpstreamStream;
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void markAsCancelled() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void markAsDone() {
        this.done = true;
    }

    /**
     * Counts a cancelled request as done, so a grace-period check made after a local cancel
     * returns true and skips a second cancel.
     */
    public boolean isDone() {
        return this.done || this.cancelled;
    }
}
