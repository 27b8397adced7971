/*
 * Reply for an MCP request; hasResponse reports no response and isMdxOnError is always false.
 */
package rallemex.iccube.server.request.processor.mcp;

import rallemex.iccube.request.request.IcCubeRequestReply;

public class MCPServerReply extends IcCubeRequestReply
{
    public MCPServerReply( final MCPServerRequest request )
    {
        super( request );
    }

    public boolean isMdxOnError()
    {
        return false;
    }

    @Override
    public boolean hasResponse()
    {
        return false;
    }
}
