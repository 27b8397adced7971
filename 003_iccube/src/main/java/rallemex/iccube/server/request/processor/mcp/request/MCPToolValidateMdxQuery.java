/*
 * Implements the validate_mdx_query tool. handle reads the schema name and the MDX text, compiles
 * the statement, then checks it against a schema the caller is authorized to read. Each failing
 * step returns early through an onValidationError overload. Every overload ends in the
 * four-argument onValidationErrors, which logs and records each message and then builds an
 * MCPToolMdxValidation error. A query that passes every check gets the ok response. The checks run
 * in a fixed order: compile errors, statement kind, lock mode, schema lookup, then validation
 * against the schema.
 */
package rallemex.iccube.server.request.processor.mcp.request;

import rallemex.common.exception.CdErrorLocation;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxHelper;
import rallemex.iccube.olap.entity.result.OlapResErrorMdxStatementDataSet;
import rallemex.iccube.olap.eval.select.OlapMdxStatementInstr;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.request.processor.mcp.MCPToolHandler;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;
import rallemex.iccube.server.request.processor.mcp.response.MCPToolMdxValidation;

import io.modelcontextprotocol.server.McpStatelessServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class MCPToolValidateMdxQuery extends MCPToolHandler {
    /**
     * Tool specification built once, from a single instance of this handler, when the class is
     * initialized.
     */
    public static McpStatelessServerFeatures.SyncToolSpecification SPEC = MCPToolHandler.tool(new MCPToolValidateMdxQuery());

    /**
     * Argument key shared by inputSchema and handle, so the declared property and the argument
     * that is read always have the same name.
     */
    public static final String ARG_MDX_QUERY = "mdx_query";

    @Override
    public String name() {
        return "validate_mdx_query";
    }

    @Override
    public String description() {
        return "Validate an MDX query possibly returning some errors.";
    }

    @Override
    public String inputSchema() {
        // The placeholders are replaced after the text block, so the mdx_query property name comes
        // from ARG_MDX_QUERY; both arguments are required and the schema refuses any other
        // property.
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
                            "description": "The MDX query to validate"
                        }
                    },
                    "additionalProperties": false
                }
                """
                .replace("${schema_name}", "schema_name")
                .replace("${mdx_query}", ARG_MDX_QUERY);
    }

    @Override
    protected MCPToolResponse handle(OlapEngineRequestContext context, McpSchema.CallToolRequest request) {
        var schemaName = getStringArgument(request, "schema_name");
        var mdx = getStringArgument(request, ARG_MDX_QUERY);

        // Records the MDX as a request detail before compiling, so it is recorded even when a
        // later check fails.
        context.onMdxDetailAdded("MDX", schemaName, mdx);

        // A fresh random UUID is passed as the statement hash, so each call supplies a distinct
        // hash.
        var mdxHash = UUID.randomUUID().toString();
        var mdxHelper = OlapEngineMdxHelper.create(context, null, null);
        var compiledMdx = mdxHelper.compileMdxStatement(schemaName, mdx, mdxHash, null);
        var compiledMdxResult = compiledMdx.getResult();
        // Compile failures that carry a structured error are reported with its message, built
        // through the context's Babylon service, together with its location.
        if (compiledMdxResult instanceof OlapResErrorMdxStatementDataSet compiledMdxError) {
            var ex = compiledMdxError.getException();
            var err = ex != null ? ex.getError() : null;
            // When ex is null or has no error, err is null and there is no location.
            var location = err != null ? err.getLocation() : null;
            if (err != null) {
                return onValidationError(context, err.asMessage(context.getBabylonService()), location);
            }
        }
        // Validation continues only when the compile result is null; any other result, including
        // an error data set without an error object, is reported through its error message and
        // carries no location.
        if (compiledMdxResult != null) {
            return onValidationError(context, compiledMdxResult.getErrorMessage());
        }

        var statementInstr = compiledMdx.getStatementInstr();
        // Only statements compiled to OlapMdxStatementInstr are validated, and the cast in the
        // validateMdxStatement call relies on this check.
        if (!(statementInstr instanceof OlapMdxStatementInstr)) {
            return onValidationError(context, "invalid MDX: not a select statement");
        }

        var schemaAccessLockMode = statementInstr.getSchemaAccessLockMode();
        // A select is expected to ask for a READ lock; any other mode is reported as an internal
        // error rather than as a problem in the query.
        if (schemaAccessLockMode != IcCubeSchemaAccessLockMode.READ) {
            return onValidationError(context, "internal error: unexpected missing access lock");
        }

        var olapEngine = context.getOlapEngineComponent();
        var schema = olapEngine.getAuthorizedSchema(context, IcCubeSchemaAccessLockMode.READ, schemaName);
        // A null schema from the authorized lookup, whatever its cause, is reported as an unknown
        // schema.
        if (schema == null) {
            return onValidationError(context, "unknown schema: " + schemaName);
        }

        var errors = mdxHelper.validateMdxStatement((OlapMdxStatementInstr) statementInstr, schema);
        // A null list means the statement is valid; a non-null list is returned as it is, without
        // a location.
        if (errors != null) {
            return onValidationErrors(context, errors);
        }

        return MCPToolMdxValidation.ok();
    }

    private MCPToolResponse onValidationError(OlapEngineRequestContext context, String error) {
        return onValidationErrors(context, List.of(error));
    }

    private MCPToolResponse onValidationError(OlapEngineRequestContext context, String error, @Nullable CdErrorLocation location) {
        return onValidationErrors(context, List.of(error), location);
    }

    private MCPToolResponse onValidationErrors(OlapEngineRequestContext context, List<String> errors) {
        return onValidationErrors(context, errors, null);
    }

    /**
     * Each message is logged at debug level with the tool name and added as an ERROR detail on the
     * context, then all of them go into a single response with the optional location.
     */
    private MCPToolResponse onValidationErrors(OlapEngineRequestContext context,
                                               List<String> errors,
                                               @Nullable CdErrorLocation location) {
        for (var error : errors) {
            OlapLoggers.MCP_TOOLS.debug("[MCP] [tool:%s] error: %s".formatted(name(), error));
            context.onDetailAdded("ERROR", error);
        }

        return MCPToolMdxValidation.error(errors, location);
    }
}
