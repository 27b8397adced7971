/*
 * Runs an MDX query sent through an MCP tool call and returns a preview of its result as tidy
 * JSON. handle sets the request defaults, capping output at 100 tidy rows and 10 list entries,
 * then compiles the statement. It returns early with an error when compilation fails, when no
 * statement instruction exists, or when the statement needs more than a read lock. It then loads
 * the schema the caller is authorized for, evaluates the compiled statement against it, and
 * serializes the data set into an in-memory UTF-8 string. Compile and lookup failures come back as
 * MCPToolMdxResult errors, while evaluation failures come back as MCPToolMdxValidation errors.
 */
package rallemex.iccube.server.request.processor.mcp.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonWriter;

import rallemex.common.exception.CdError;
import rallemex.common.exception.ICdException;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxHelper;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxStatementCompilationInfo;
import rallemex.iccube.olap.entity.properties.cell.OlapCellProperty;
import rallemex.iccube.olap.entity.properties.cell.OlapIntrinsicCellProperties;
import rallemex.iccube.olap.entity.result.OlapResErrorMdxStatementDataSet;
import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.entity.result.tidy.serialize.OlapSerializedTidyResourceFactory;
import rallemex.iccube.olap.eval.select.OlapStatementInstr;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.request.processor.mcp.MCPToolHandler;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;
import rallemex.iccube.server.request.processor.mcp.response.MCPToolMdxResult;
import rallemex.iccube.server.request.processor.mcp.response.MCPToolMdxValidation;
import rallemex.iccube.ux.tidy.serialize.UxTidySerializerUtils;

import io.modelcontextprotocol.server.McpStatelessServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public class MCPToolExecuteMdxQuery
	extends MCPToolHandler {

	public static final String ARG_MDX_QUERY = "mdx_query";

	public static McpStatelessServerFeatures.SyncToolSpecification SPEC =
			MCPToolExecuteMdxQuery.tool(new MCPToolExecuteMdxQuery());

	@Override
	public String name()
	{
		return "execute_mdx_query";
	}

	@Override
	public String description()
	{
		return "Execute an MDX query. Returns a preview of the actual result.";
	}

	@Override
	public String inputSchema()
	{
		// Both placeholders are replaced so the required keys match the names that handle reads,
		// "schema_name" and ARG_MDX_QUERY.
		return """
			{
			    "type": "object",
			    "required": [
			        "${schema_name}",
			        "${mdx_query}"
			    ],
			    "properties": {
			        "${schema_name}": {
			            "type": "string",
			            "description": "Schema name"
			        },
			        "${mdx_query}": {
			            "type": "string",
			            "description": "The MDX query to execute."
			        }
			    },
			    "additionalProperties": false
			}
			"""
			.replace("${schema_name}", "schema_name")
			.replace("${mdx_query}",   ARG_MDX_QUERY)
		;
	}
	
	@Override
	protected MCPToolResponse handle(OlapEngineRequestContext context, McpSchema.CallToolRequest request)
	{
		// default values for MCP
		boolean reportingMF=true;
		List<OlapCellProperty> mdxDefaultRequestedCellProperties = OlapIntrinsicCellProperties.DEFAULT_EX;
		Integer tidyMaxRowCount = 100;
		
		context.setupMdxRequestProperties(
			true,
			mdxDefaultRequestedCellProperties,
			true,
			tidyMaxRowCount,
			null,
			null, null
		);
		// Caps how many list items the tidy output carries, alongside the 100-row cap passed
		// above.
		context.setTidyMaxListCount(10);		

    	String schemaName = getStringArgument(request, "schema_name");
		String mdx        = getStringArgument(request, ARG_MDX_QUERY);

		// Reports the schema name and query text to the context under an "MDX" label.
		context.onMdxDetailAdded("MDX", schemaName, mdx);
		
		// A fresh random UUID serves as the statement hash and is shared by the compile and
		// execute calls below.
		String mdxHash = UUID.randomUUID().toString();
		
		OlapEngineMdxHelper mdxHelper = OlapEngineMdxHelper.create(context, null, null);
		OlapEngineMdxStatementCompilationInfo compiledMdx = mdxHelper.compileMdxStatement(schemaName, mdx, mdxHash, null);
		OlapResStatementDataSet compiledMdxResult = compiledMdx.getResult();
		if (compiledMdxResult instanceof OlapResErrorMdxStatementDataSet compiledMdxError) {
			ICdException ex = compiledMdxError.getException();
			CdError err = ex != null ? ex.getError() : null;
			// When the error carries a CdError, its message is rendered through the context's
			// Babylon service and returned together with the error location.
			if (err != null) {
				return MCPToolMdxResult.error(
					err.asMessage(context.getBabylonService()),
					err.getLocation());
			}
		}
		// Any other non-null compile result is treated as a failure, and its error message is
		// returned.
		if (compiledMdxResult != null) {
			return MCPToolMdxResult.error(compiledMdxResult.getErrorMessage());
		}

		OlapStatementInstr statementInstr = compiledMdx.getStatementInstr();
		if (statementInstr == null) {
			return MCPToolMdxResult.error("internal error: unexpected missing instr.");
		}

		IcCubeSchemaAccessLockMode schemaAccessLockMode = statementInstr.getSchemaAccessLockMode();
		// Only statements that need a READ schema lock are executed here; any other lock mode is
		// refused.
		if (schemaAccessLockMode != IcCubeSchemaAccessLockMode.READ) {
			return MCPToolMdxResult.error("internal error: unexpected missing access lock");
		}

		// load schema
		OlapEngineComponent olapEngine = context.getOlapEngineComponent();
		// The schema is resolved using the caller's authorizations, and a null result is reported
		// as an unknown schema.
		OlapSchema schema = olapEngine.getAuthorizedSchema(context, IcCubeSchemaAccessLockMode.READ, schemaName);
		if (schema == null) {
			return MCPToolMdxResult.error("unknown schema: " + schemaName);
		}

		// evaluate mdx
		OlapResStatementDataSet result = mdxHelper.executeMdxStatement(compiledMdx, mdxHash, schema, null);
		if (result.isError()) {
			String err = result.getErrorMessage();
			return MCPToolMdxValidation.error(err != null ? err : "error");
		}
		try {
			// The callback streams the data set as JSON; lenient strictness and
			// serializeSpecialFloatingPointValues let NaN and infinite cell values be written
			// instead of rejected.
			IOlapSerializedTidyResource resource = OlapSerializedTidyResourceFactory.create(OlapSerializedTidyResourceFactory.Prefix.mdx, context, out -> {
										JsonWriter w = new JsonWriter(new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
										GsonBuilder gsonB = new GsonBuilder();
										w.setStrictness(Strictness.LENIENT);
										gsonB.serializeSpecialFloatingPointValues();
										Gson g = gsonB.create();
										UxTidySerializerUtils.serializeDataSet(w, g, context, false, true, result);
										// Closing the writer flushes its buffer into the stream
										// the resource supplies.
										w.close();
								});
			try {
					ByteArrayOutputStream s = new ByteArrayOutputStream();
					resource.write(s);
					String tidy =s.toString(StandardCharsets.UTF_8);
					return MCPToolMdxResult.ok(tidy);
			}
			finally{
					// The resource is released whether writing succeeded or threw.
					resource.release();
			}
		} catch (IOException ex) {
			OlapLoggers.MCP_REQUEST.error("[MCP] execute MDX IO error", ex);
			// IO failures are logged and rethrown unchecked instead of becoming an MCP error
			// response.
			throw new RuntimeException("unexpected IO error: " + ex.getMessage());
		}

	}
}
