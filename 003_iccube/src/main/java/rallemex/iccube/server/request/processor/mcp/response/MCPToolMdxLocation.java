/*
 * Holds a line number; Gson writes it under the line_number key.
 */
package rallemex.iccube.server.request.processor.mcp.response;

public class MCPToolMdxLocation {
    private final int line_number;

    public MCPToolMdxLocation(int line_number) {
        this.line_number = line_number;
    }
}
