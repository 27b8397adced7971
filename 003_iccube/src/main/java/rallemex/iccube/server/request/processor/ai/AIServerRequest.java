/*
 * Describes a forwarded AI request to the request-tracking framework. It keeps the servlet
 * request, reports the AI category and kind, is UI-monitored, logs through the AI request logger,
 * and labels itself with the request's path info. It is bound to no schema, so the schema and
 * lifecycle queries return null or false. Task scheduling and task setup throw, because the
 * processor forwards AI requests inline instead of splitting them into server tasks.
 */
package rallemex.iccube.server.request.processor.ai;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.request.IcCubeRequestCategory;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class AIServerRequest extends IcCubeServerRequest<AIServerRequest, AIServerReply, AIServerRequestContext> {

    /**
     * Kept so the processor and the cancel callback can read the path, body and headers later.
     */
    private final HttpServletRequest httpRequest;

    public AIServerRequest(OlapRequestId requestId, HttpServletRequest httpRequest) {
        super(requestId);

        this.httpRequest = httpRequest;
    }

    public HttpServletRequest getHttpRequest() {
        return httpRequest;
    }

    @Override
    public boolean isSchemaLifeCycle() {
        return false;
    }

    @Nullable
    public String getSchema() {
        return null;
    }

    @Nullable
    public String getMdxForCancelReport() {
        return null;
    }

    public boolean isUiMonitored() {
        return true;
    }

    public IcCubeRequestCategory getCategory() {
        return IcCubeRequestCategory.AI;
    }

    public IcCubeRequestKind getKind() {
        return IcCubeRequestKind.AI;
    }

    public String getInternalTypeName() {
        return "AIServerRequest";
    }

    /**
     * With path info "/conversations/7/messages", this yields "AI request
     * [/conversations/7/messages]".
     */
    public String getUserFriendlyTypeName() {
        return "AI request [" + httpRequest.getPathInfo() + "]";
    }

    @Override
    public Logger getLogger() {
        return OlapLoggers.AI_REQUEST;
    }

    @Override
    public String getLoggerInfo() {
        return "[AI] request [" + httpRequest.getPathInfo() + "]";
    }

    @Nullable
    @Override
    protected String getSchemaLifeCycleName() {
        return null;
    }

    @Nullable
    @Override
    protected OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus(AIServerRequestContext requestContext) {
        return null;
    }

    @Nullable
    @Override
    protected OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase(AIServerRequestContext requestContext) {
        return null;
    }

    /**
     * Reached only if the request is routed through the task-scheduling path, which AI requests do
     * not use.
     */
    @Override
    protected boolean unsafeSetupTaskSchedulingInfo(AIServerRequestContext requestContext) throws Exception {
        throw new RuntimeException("internal error : inconsistent unsafeSetupTaskSchedulingInfo usage");
    }

    @Override
    protected void setupTasks(List<IcCubeServerTask> tasks, AIServerRequestContext requestContext) {
        throw new RuntimeException("internal error : inconsistent setupTasks usage");
    }
}
