/*
 * Describes one MCP tool call as a server request, so the shared request tracking, status and
 * logging code can handle it like other requests. Only the tool name is stored, and it shows up in
 * the user-friendly type name and in the logger info. Category and kind are both MCP, and logging
 * goes to the MCP request logger. The request reports no schema and no schema life cycle, so those
 * getters return null or false. MCPToolHandler calls the tool's handle method itself, so the task
 * setup and scheduling hooks throw.
 */
package rallemex.iccube.server.request.processor.mcp;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.request.IcCubeRequestCategory;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class MCPServerRequest  extends IcCubeServerRequest< MCPServerRequest , MCPServerReply , MCPServerRequestContext > {

    /**
     * Tool name passed in by MCPToolHandler from its name(). It is used only in the display and
     * log text below.
     */
    private final String  tool;

    public MCPServerRequest( final OlapRequestId requestId , final String tool )
    {
        super( requestId );

        this.tool = tool;
    }
// =====================================================================================================================
// overrides for : CmmsAbstractRequest  ( START )
// =====================================================================================================================
    @Override
    public boolean isSchemaLifeCycle()
    {
        return false;
    }

    public @Nullable String
    getSchema()
    {
        return null;
    }

    public @Nullable String
    getMdxForCancelReport()
    {
        return null;
    }

    public boolean isUiMonitored()
    {
        return true;
    }

    public IcCubeRequestCategory
    getCategory()
    {
        return IcCubeRequestCategory.MCP;
    }

    public IcCubeRequestKind
    getKind()
    {
        return IcCubeRequestKind.MCP;
    }

    public String
    getInternalTypeName()
    {
        return "MCPServerRequest";
    }

    public String
    getUserFriendlyTypeName()
    {
        // For a tool named foo this yields "MCP request [foo]", the same text as getLoggerInfo.
        return "MCP request ["+tool+"]";
    }

    @Override
    public Logger
    getLogger()
    {
        return OlapLoggers.MCP_REQUEST  ;
    }

    @Override
    public String
    getLoggerInfo()
    {
        return "MCP request ["+tool+"]";
    }
// =====================================================================================================================
// overrides for : CmmsAbstractRequest  ( END )
// =====================================================================================================================
// =====================================================================================================================
// abstract overrides for : CmmsServerRequest  ( START )
// =====================================================================================================================
    @Override
    protected @Nullable String
    getSchemaLifeCycleName()
    {
        return null;
    }

    @Override
    protected @Nullable OlapSchemaLifeCycleStatus
    getSchemaLifeCycleStatus( final MCPServerRequestContext requestContext )
    {
        return null;
    }

    @Override
    protected @Nullable OlapSchemaLifeCycleStatusPhase
    getSchemaLifeCycleStatusPhase( final MCPServerRequestContext requestContext )
    {
        return null;
    }

    @Override
    protected boolean
    unsafeSetupTaskSchedulingInfo( final MCPServerRequestContext requestContext ) throws Exception
    {
        // MCP requests never go through task scheduling, so reaching this hook is treated as an
        // internal error.
        throw new RuntimeException( "internal error : inconsistent unsafeSetupTaskSchedulingInfo usage" );
    }

    @Override
    protected void
    setupTasks( final List< IcCubeServerTask > tasks , final MCPServerRequestContext requestContext )
    {
        // Same rule as unsafeSetupTaskSchedulingInfo: the tool runs without server tasks, so any
        // call here throws.
        throw new RuntimeException( "internal error : inconsistent setupTasks usage" );
    }
// =====================================================================================================================
// abstract overrides for : CmmsServerRequest  ( END )
// =====================================================================================================================
}
