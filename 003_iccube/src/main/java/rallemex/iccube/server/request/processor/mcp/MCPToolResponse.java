/*
 * Tool result: JSON payload text plus an error flag, false by default.
 */
package rallemex.iccube.server.request.processor.mcp;

@FunctionalInterface public interface
MCPToolResponse
{
    default boolean isError()
    {
        return false;
    }

    String jsonPayload();
}
