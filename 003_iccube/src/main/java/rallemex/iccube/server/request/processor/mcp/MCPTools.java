/*
 * Gathers the SPEC tool specifications of five request classes into a single static array, in the
 * order listed.
 */
package rallemex.iccube.server.request.processor.mcp;

import rallemex.iccube.server.request.processor.mcp.request.MCPToolDocMdxFunction;
import rallemex.iccube.server.request.processor.mcp.request.MCPToolExecuteMdxQuery;
import rallemex.iccube.server.request.processor.mcp.request.MCPToolGetSchemaDefinition;
import rallemex.iccube.server.request.processor.mcp.request.MCPToolGetSchemaNames;
import rallemex.iccube.server.request.processor.mcp.request.MCPToolValidateMdxQuery;

import io.modelcontextprotocol.server.McpStatelessServerFeatures.SyncToolSpecification;

public abstract class MCPTools
{
    /**
     * Entries are read straight from each class's static SPEC field, so those classes are
     * initialized when this array is first built.
     */
    public static SyncToolSpecification [] TOOLS = new SyncToolSpecification []{
            MCPToolGetSchemaNames.SPEC ,
            MCPToolGetSchemaDefinition.SPEC ,
            MCPToolValidateMdxQuery.SPEC ,
            MCPToolExecuteMdxQuery.SPEC ,
            MCPToolDocMdxFunction.SPEC

    };
}
