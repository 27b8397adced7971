/*
 * Turns each incoming MCP HTTP request into a transport context carrying the server session
 * context. It requires that an HTTP session already exists and holds an "icCube.principal"
 * attribute; otherwise it logs and rethrows. The resulting context exposes the session context
 * under SESSION_CONTEXT for code that reads the transport context.
 */
package rallemex.iccube.server.mcp;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerSessionContext;

import io.modelcontextprotocol.common.McpTransportContext;
import io.modelcontextprotocol.server.McpTransportContextExtractor;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

public class MCPRequestContextExtractor implements McpTransportContextExtractor<HttpServletRequest> {

    /**
     * The single key of the map placed in the transport context; readers must use this constant to
     * find the session context.
     */
    public static final String SESSION_CONTEXT = "session-context";

    public MCPRequestContextExtractor() {
    }

    @Override
    public McpTransportContext extract(HttpServletRequest request) {
        try {
            // false means no session is created here, so a request without one fails instead of
            // getting an empty session.
            var session = request.getSession(false);
            if (session == null) {
                throw new RuntimeException("internal error: no session");
            }

            // Only presence is checked; the principal itself is not used further in this method.
            OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
            if (principal == null) {
                throw new RuntimeException("internal error: no principal");
            }

            return getOrCreateSessionContext(request);
        } catch (RuntimeException ex) {
            OlapLoggers.MCP_REQUEST.error("[MCP] unexpected error", ex);
            throw ex;
        }
    }

    /**
     * Gets or creates the server session context bound to this request, logs its session id, user,
     * role, HTTP method and URI, and wraps it in an immutable one-entry map. Subclasses may
     * override it to supply a different context.
     */
    protected McpTransportContext getOrCreateSessionContext(HttpServletRequest request) {
        IcCubeServerSessionContext sessionContext = IcCubeServerSessionContext.getOrCreateSessionContext(request);

        String httpSessionId = sessionContext.getSessionId();

        OlapLoggers.MCP_REQUEST.info(("" +
            "[MCP] [session:%s] [%s/%s] " +
            "extraction completed for request %s %s").formatted(
            httpSessionId,
            sessionContext.getUserName(),
            sessionContext.getUserRoleName(),
            request.getMethod(),
            request.getRequestURI()
        ));

        return McpTransportContext.create(Map.of(SESSION_CONTEXT, sessionContext));
    }

}
