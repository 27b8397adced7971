/*
 * Serves an MCP tool that returns MDX function documentation read from Markdown files under the
 * install's help directory. handle takes the requested function name and asks
 * MCPToolDocMdxFunctionUtil for up to six candidate files. It puts the outcome in a map that Gson
 * turns into the JSON answer. A single hit yields the filtered Markdown of that file with format
 * "MD", several hits yield a short list built from each candidate's header section, and a missing
 * help folder or an IO failure yields an "error" entry.
 */
package rallemex.iccube.server.request.processor.mcp.request;

import com.google.gson.Gson;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.server.request.processor.mcp.MCPToolHandler;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;

import io.modelcontextprotocol.server.McpStatelessServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MCPToolDocMdxFunction
	extends MCPToolHandler {

	public static final String ARG_FUNCTION_NAME = "function_name";

	public static McpStatelessServerFeatures.SyncToolSpecification SPEC =
		MCPToolDocMdxFunction.tool(new MCPToolDocMdxFunction());

	@Override
	public String name()
	{
		return "mdx_function_documentation";
	}

	@Override
	public String description()
	{
		return "MDX documentation of an existing function or a list of similar existing functions.";
	}

	@Override
	public String inputSchema()
	{
		// The placeholder is replaced with ARG_FUNCTION_NAME so the required key in the schema
		// matches the key that handle reads.
		return """
			{
			    "type": "object",
			    "required": [
			        "${function_name}"
			    ],
			    "properties": {
			        "${function_name}": {
			            "type": "string",
			            "description": "The MDX Function"
			        }
			    },
			    "additionalProperties": false
			}
			"""
			.replace("${function_name}", ARG_FUNCTION_NAME)
		;
	}
	
	@Override
	protected MCPToolResponse handle(OlapEngineRequestContext context, McpSchema.CallToolRequest request)
	{
    	String functionName = getStringArgument(request, ARG_FUNCTION_NAME);
        File help = context.asRuntimeContext().getInstallHelpDirectory();
        // Candidate Markdown files are searched recursively under this subfolder of the help
        // directory.
        File dir = new File(help, "help/doc/en/server/mdx");
        Map<String, Object> response = new HashMap<>();
        if(dir.exists()) {
        	List<Path> mdFiles = MCPToolDocMdxFunctionUtil.seachFunctionCandidates(dir, functionName, 6);
        	if(mdFiles.isEmpty()) {
        		response.put("error", "the MDX Function '" + functionName + "' or similar not found icCube");
        	}        	
        	// A single path is either an exact name match or the only fuzzy candidate; in both
        	// cases the accepted sections of that whole file are returned.
        	if(mdFiles.size() == 1) {
        		try {
	        		String content = MCPToolDocMdxFunctionUtil.cleanAndFilterMD(mdFiles.getFirst(), MCPToolDocMdxFunctionUtil.accepted);
	        		response.put("content", content);
	        		response.put("format", "MD");
        		} catch(IOException e) {
        			response.put("error", "internal error " + e.getMessage());
        		}
        	} else {
        		try {
        			StringBuilder builder  = new StringBuilder("No match, potential candidates:\n");
        			for(Path mdFile : mdFiles) {
        				// Only the Header section of each candidate is kept, heading marks are
        				// dropped and whitespace runs collapse to one space, so each candidate
        				// takes a single line.
        				String content = MCPToolDocMdxFunctionUtil.cleanAndFilterMD(
							mdFile, 
							List.of(
								MCPToolDocMdxFunctionUtil.MDHeaders.Header 
							)
						)
        				.replace("##", "")
        				.replaceAll("\\s+", " ").trim();
        				
        				builder.append(content).append("\n");
        			}
        			response.put("content", builder.toString());
        		} catch (IOException e) {
        			response.put("error", "internal error " + e.getMessage());
				}
        	}
        } else {
        	response.put("error", "no help available");
        }
        String answer = new Gson().toJson(response);
		// The JSON text is built here, and the returned response only hands back the captured
		// string.
		return () -> answer;
	}
}
