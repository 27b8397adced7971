/*
 * Answers an MCP tool call with the OLAP schemas available to the caller, each paired with a short
 * description. handle gathers the request's application permissions, schema permissions and
 * runtime context. It asks the engine for the authorized pairs of strings and wraps each one as a
 * SchemaInfo entry in an MCPToolSchemaNames response.
 */
package rallemex.iccube.server.request.processor.mcp.request;

import rallemex.common.collection.CdPair;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.server.request.processor.mcp.MCPToolHandler;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;
import rallemex.iccube.server.request.processor.mcp.response.MCPToolSchemaNames;

import io.modelcontextprotocol.server.McpStatelessServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;

public class MCPToolGetSchemaNames
	extends MCPToolHandler {

	/**
	 * The tool specification is built when the class loads, from a single handler instance.
	 */
	public static McpStatelessServerFeatures.SyncToolSpecification SPEC =
		MCPToolGetSchemaNames.tool(new MCPToolGetSchemaNames());

	@Override
	public String name()
	{
		return "get_schema_names";
	}

	@Override
	public String description()
	{
		return "Lists the available OLAP schemas with a short description of each";
	}

	@Override
	public String inputSchema()
	{
		// The schema declares no properties and forbids extra ones, so the tool takes no
		// arguments.
		return """
			{
			    "type": "object",
			    "additionalProperties": false
			}
			""";
	}

	@Override
	protected MCPToolResponse handle(OlapEngineRequestContext context, McpSchema.CallToolRequest request)
	{
		OlapEngineComponent engine = context.getOlapEngineComponent();
		OlapRoleApplicationPermissions applicationPermissions = context.getApplicationPermissions();
		IOlapSchemasPermission schemasPermissions = context.getSchemasPermissions();
		OlapRuntimeContext rContext = context.asRuntimeContext();
		List<CdPair<String, String>> names = engine.getAllAuthorizedSchemaDescription(rContext, applicationPermissions, schemasPermissions);

		// Each pair's first and second values are passed to SchemaInfo in that order, and the
		// engine's list order is kept.
		List<MCPToolSchemaNames.SchemaInfo> schemasInfo = names.stream().map(a -> new MCPToolSchemaNames.SchemaInfo(a.fst, a.snd)).toList();
		return new MCPToolSchemaNames(schemasInfo);
	}
}
