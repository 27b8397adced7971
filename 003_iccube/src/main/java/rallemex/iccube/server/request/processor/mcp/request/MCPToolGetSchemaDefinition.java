/*
 * Answers an MCP tool call advertised as returning one OLAP schema's dimensions, hierarchies,
 * levels, cubes, measure groups and measures. handle reads the schema name and opens the schema
 * through the engine in read lock mode with the caller's context. It passes both the name and the
 * loaded schema to MCPToolSchemaDefinition.create, which builds the response.
 */
package rallemex.iccube.server.request.processor.mcp.request;

import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.request.processor.mcp.MCPToolHandler;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;
import rallemex.iccube.server.request.processor.mcp.response.MCPToolSchemaDefinition;

import io.modelcontextprotocol.server.McpStatelessServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

public class MCPToolGetSchemaDefinition
	extends MCPToolHandler {

	public static McpStatelessServerFeatures.SyncToolSpecification SPEC =
			MCPToolGetSchemaDefinition.tool(new MCPToolGetSchemaDefinition());

	@Override
	public String name()
	{
		return "get_schema_definition";
	}

	@Override
	public String description()
	{
		return "Retrieves the OLAP schema definition: dimensions, hierarchies, levels, cubes, measure groups, measures.";
	}

	@Override
	public String inputSchema()
	{
		// The placeholder is swapped for "schema_name", the same key that handle reads.
		return """
			{
			    "type": "object",
			    "required": [
			        "${schema_name}"
			    ],
			    "properties": {
			        "${schema_name}": {
			            "type": "string",
			            "description": "Schema name"
			        }
			    },
			    "additionalProperties": false
			}
			"""
			.replace("${schema_name}", "schema_name")
		;
	}

	@Override
	protected MCPToolResponse handle(OlapEngineRequestContext context, McpSchema.CallToolRequest request)
	{
		String schema = getStringArgument(request, "schema_name");

		OlapEngineComponent olapEngine = context.getOlapEngineComponent();
		// Whatever getAuthorizedSchema returns goes straight to create, together with the
		// requested name.
		OlapSchema loadedSchema = olapEngine.getAuthorizedSchema(context, IcCubeSchemaAccessLockMode.READ, schema);
		return MCPToolSchemaDefinition.create(context, schema, loadedSchema);
	}
}
