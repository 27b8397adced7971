/*
 * Security validator for the MCP transport that accepts every header set without any check.
 */
package rallemex.iccube.server.mcp;

import io.modelcontextprotocol.server.transport.ServerTransportSecurityException;
import io.modelcontextprotocol.server.transport.ServerTransportSecurityValidator;

import java.util.List;
import java.util.Map;

public class MCPSecurityValidator implements ServerTransportSecurityValidator {

    public MCPSecurityValidator() {
    }

    /**
     * Returns normally for any input, so no request is rejected at this stage.
     */
    @Override
    public void validateHeaders(Map<String, List<String>> headers) throws ServerTransportSecurityException {
        // accepts
    }

}
