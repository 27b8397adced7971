/*
 * Binds an MCP request to the caller's session context through the shared request context base,
 * which MCPToolHandler reads for the user name and tenant.
 */
package rallemex.iccube.server.request.processor.mcp;

import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

public class MCPServerRequestContext extends IcCubeServerRequestContext< MCPServerRequest , MCPServerReply > {

    public MCPServerRequestContext( final IcCubeServerSessionContext sessionContext , final MCPServerRequest request )
    {
        super( sessionContext , request );
    }

// ====================================================================================================================
// getters / setters
// ====================================================================================================================

    @Override
    public MCPServerReply
    getRequestReply()
    {
        // MCPToolHandler builds its CallToolResult directly and never asks the context for a
        // reply, so any call here throws.
        throw new RuntimeException( "internal error : inconsistent getRequestReply usage" );
    }

// ====================================================================================================================
// getters / setters
// ====================================================================================================================

}
