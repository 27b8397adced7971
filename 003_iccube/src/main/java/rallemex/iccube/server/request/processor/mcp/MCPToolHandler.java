/*
 * Base for MCP tools. Each subclass supplies a name, a description, a JSON input schema and a
 * handle method, and tool() wraps the handler into an SDK tool specification whose call handler is
 * the handler itself. On each call, unsafeApply takes the session from the transport context and
 * creates an MCPServerRequest with a fresh id. It registers that request with the request tracker
 * and the status manager, builds an engine context with optional schema locking, and calls handle.
 * The handle result's JSON is sent as a single text item. Exceptions raised during processing
 * become error results, and the finally blocks unregister the request in reverse order.
 */
package rallemex.iccube.server.request.processor.mcp;

import rallemex.common.xmla.CdXmlaCaller;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestInfo;
import rallemex.iccube.request.log.OlapRequestTracker;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;

import io.modelcontextprotocol.common.McpTransportContext;
import io.modelcontextprotocol.json.McpJsonDefaults;
import io.modelcontextprotocol.server.McpStatelessServerFeatures.SyncToolSpecification;
import io.modelcontextprotocol.spec.McpSchema.CallToolRequest;
import io.modelcontextprotocol.spec.McpSchema.CallToolResult;
import io.modelcontextprotocol.spec.McpSchema.TextContent;
import io.modelcontextprotocol.spec.McpSchema.Tool;

import java.util.List;
import java.util.function.BiFunction;

import org.jetbrains.annotations.Nullable;

public abstract class MCPToolHandler
        implements BiFunction< McpTransportContext , CallToolRequest , CallToolResult >
{

    /**
     * Argument key that createOlapEngineRequestContext looks up to decide whether to take a schema
     * read lock.
     */
    public static final String ARG_SCHEMA_NAME = "schema_name";

    /**
     * The handler serves as both the source of the tool metadata and the call handler, so every
     * call to this tool ends up in apply.
     */
    public static SyncToolSpecification tool( final MCPToolHandler handler )
    {
        return SyncToolSpecification.builder()
                .tool(
                        Tool.builder( handler.name() , McpJsonDefaults.getMapper() , handler.inputSchema() )
                                .description( handler.description() )
                                .build()
                )
                .callHandler( handler )
                .build();
    }

// ====================================================================================================================
// abstract methods
// ====================================================================================================================

    public abstract String
    name();

    public abstract String
    description();

    /**
     * JSON schema text describing the tool's arguments; it is handed to the SDK together with the
     * default JSON mapper.
     */
    public abstract String
    inputSchema();

// ====================================================================================================================
// public methods
// ====================================================================================================================

    @Override
    public CallToolResult
    apply( final McpTransportContext transportContext , final CallToolRequest toolRequest )
    {
        // Only exceptions that escape unsafeApply arrive here, which means those thrown before its
        // inner try, such as a missing session context. They are logged and then rethrown to the
        // MCP server.
        try
        {
            return unsafeApply( transportContext , toolRequest );
        }
        catch ( final RuntimeException ex )
        {
            OlapLoggers.MCP_REQUEST.error( "[MCP] unexpected error" , ex );
            throw ex;
        }
    }

    protected CallToolResult
    unsafeApply( final McpTransportContext transportContext , final CallToolRequest toolRequest )
    {
        // The transport context must hold the session under "session-context". If the entry is
        // absent, the debug call below throws a NullPointerException; if it holds some other type,
        // the cast throws.
        final IcCubeServerSessionContext sessionContext = ( IcCubeServerSessionContext ) transportContext.get( "session-context" );
        OlapLoggers.MCP_REQUEST.debug( "[MCP] [session:%s] [tool:%s] started w/ principal [%s]".formatted(
                sessionContext.getSessionId() ,
                name() ,
                sessionContext.getUserRoleName()
        ) );
        try
        {
            final String sessionId = sessionContext.getSessionId();
            // A fresh MCP-type id shared by the request, the tracker entry and the permission
            // lookup.
            final OlapRequestId requestId = OlapRequestId.next( OlapRequestType.MCP );
            final MCPServerRequest request = new MCPServerRequest( requestId , this.name() );
            final MCPServerRequestContext requestContext = new MCPServerRequestContext( sessionContext , request );

            final OlapChattyRequest chattyRequest = request.isChattyRequest();
            final OlapRequestVerbosity verbosity = request.getVerbosity();
            final OlapRequestInfo requestInfo = new OlapRequestInfo( requestId , chattyRequest , verbosity );
            // The tracker is registered first and released last, in the outermost finally, so its
            // entry is dropped even if a status-manager call throws.
            OlapRequestTracker.onRequestProcessStarted( sessionId , requestInfo , request.getTrackingInfo() );
            final IcCubeServerApplicationContext applicationContext = sessionContext.getApplicationContext();
            final IcCubeRequestStatusManager statusManager = applicationContext.getRequestStatusManager();
            try
            {
                final String userName = requestContext.getUserName();
                final OlapTenant userTenant = requestContext.getUserTenant();
                // This sits outside the inner try, so completion is reported only when receipt was
                // recorded.
                statusManager.onRequestReceived( sessionId , userName , userTenant , request );
                try
                {
                    // Sits inside the try, so a failure here still reaches the catch and the
                    // completion report.
                    statusManager.onRequestProcessingStarted( request );
                    final OlapEngineRequestContext context = this.createOlapEngineRequestContext( sessionContext , request , toolRequest );
                    final MCPToolResponse toolResponse = this.handle( context , toolRequest );
                    final String json = toolResponse.jsonPayload();
                    // The tool decides through isError whether its JSON goes back as an error
                    // result or a normal one.
                    if ( toolResponse.isError() )
                    {
                        return createToolResponseOnError( json );
                    }
                    //noinspection UnnecessaryLocalVariable
                    final CallToolResult result = this.createToolResponse( json );
                    return result;
                }
                catch ( final Exception ex )
                {
                    // Checked and runtime exceptions alike, including argument type errors, are
                    // logged and returned to the client as an error result. Its text is "error : "
                    // plus the message, for example "error : null" when the message is missing.
                    OlapLoggers.MCP_REQUEST.warn( "[MCP] [tool:%s] error : %s ".formatted(
                            this.name() ,
                            ex.getMessage()
                    ) , ex );
                    //noinspection UnnecessaryLocalVariable
                    final CallToolResult callToolResult = CallToolResult.builder()
                            .content( List.of( TextContent.builder( "error : " + ex.getMessage() ).build() ) )
                            .isError( true )
                            .build();
                    return callToolResult;
                }
                finally
                {
                    // Runs on success, on an error result and after the catch, so every received
                    // request is marked completed.
                    statusManager.onRequestProcessingCompleted( sessionId , request , null );
                }
            }
            finally
            {
                OlapRequestTracker.onRequestProcessDone( requestInfo );
            }
        }
        finally
        {
            OlapLoggers.MCP_REQUEST.debug( "[MCP] [tool:%s] completed".formatted( this.name() ) );
        }
    }

    protected OlapEngineRequestContext
    createOlapEngineRequestContext(
            final IcCubeServerSessionContext sessionContext ,
            final MCPServerRequest request ,
            final CallToolRequest toolRequest
    )
    {
        final OlapRequestId requestId = request.getRequestId();
        // Permissions are resolved per request id for the session's user.
        final OlapRolePermissions permissions = sessionContext.getUserPermissions( requestId );
        final OlapEngineRequestContext ctxt = new OlapEngineRequestContext(
                sessionContext.getOlapEngineSessionContext() ,
                requestId ,
                permissions ,
                null ,
                CdXmlaCaller.Generic ,
                false ,
                false
        );
        // If schema_name is present, the context gets a READ access lock on that schema; if it is
        // absent, no lock is set. A non-string value throws, and unsafeApply turns that into an
        // error result.
        final String schema = this.getOptionalStringArgument( toolRequest , ARG_SCHEMA_NAME );
        if ( schema != null )
        {
            ctxt.setSchemaAccessLock( IcCubeSchemaAccessLock.create( schema , IcCubeSchemaAccessLockMode.READ ) );
        }
        return ctxt;
    }

    /**
     * Runs the tool against the prepared engine context. Any exception it throws reaches the
     * client as an error result, while a response whose isError is true sends its own JSON as the
     * error.
     */
    protected abstract MCPToolResponse
    handle( final OlapEngineRequestContext context , final CallToolRequest toolRequest );

    protected CallToolResult
    createToolResponse( final String json )
    {
        // Wraps the JSON in a single text item with isError false.
        final CallToolResult callToolResult = CallToolResult.builder()
                .content( List.of( TextContent.builder( json ).build() ) )
                .isError( false )
                .build();
        return callToolResult;
    }

    protected CallToolResult
    createToolResponseOnError( final String json )
    {
        // Same shape as createToolResponse but with isError true, so clients get error payloads in
        // the same form.
        final CallToolResult callToolResult = CallToolResult.builder()
                .content( List.of( TextContent.builder( json ).build() ) )
                .isError( true )
                .build();
        return callToolResult;
    }

    protected @Nullable String
    getOptionalStringArgument(
            final CallToolRequest request ,
            final String arg
    )
    {
        // With arguments {"schema_name":"abc"} this returns "abc". An absent key or a null value
        // returns null, and a number such as 3 throws.
        final Object val = request.arguments().get( arg );
        if ( val instanceof final String valueS )
        {
            return valueS;
        }
        else if ( val != null )
        {
            throw new RuntimeException(
                    "internal error : tool [%s] type mismatch for string argument [%s] [value:%s]".formatted(
                            this.name() ,
                            arg ,
                            val
                    )
            );
        }
        return null;
    }

    protected String
    getStringArgument(
            final CallToolRequest request ,
            final String arg
    )
    {
        // Unlike getOptionalStringArgument, an absent key or a null value throws here, so callers
        // always get a non-null string.
        final Object val = request.arguments().get( arg );
        if ( val instanceof final String valueS )
        {
            return valueS;
        }
        else if ( val == null )
        {
            throw new RuntimeException(
                    "internal error : tool [%s] unexpected missing argument [%s]".formatted(
                            this.name() ,
                            arg
                    )
            );
        }
        else
        {
            throw new RuntimeException(
                    "internal error : tool [%s] type mismatch for string argument [%s] [value:%s]".formatted(
                            this.name() ,
                            arg ,
                            val
                    )
            );
        }
    }

}
