package rallemex.iccube.olap.loggers;

import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestVerbosity;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The named loggers of the server; each is "icCube." followed by its lower-case name (dots for
 * underscores), so log4j.xml can set their levels one by one or all at once under "icCube".
 */
public final class OlapLoggers {

    public static final Logger SERVER = Logger.getLogger("icCube.server");
    public static final Logger GENERAL = Logger.getLogger("icCube.general");
    public static final Logger HTTP = Logger.getLogger("icCube.http");
    public static final Logger HTTP_REQUEST = Logger.getLogger("icCube.http.request");
    public static final Logger SCHEDULER = Logger.getLogger("icCube.scheduler");
    public static final Logger REQUEST = Logger.getLogger("icCube.request");
    public static final Logger REQUESTS = Logger.getLogger("icCube.requests");
    public static final Logger UX_REQUEST = Logger.getLogger("icCube.ux.request");
    public static final Logger UX_REQUEST_BUILDER = Logger.getLogger("icCube.ux.request.builder");
    public static final Logger UX_REQUEST_URL = Logger.getLogger("icCube.ux.request.url");
    public static final Logger DOC_REPOSITORY = Logger.getLogger("icCube.doc.repository");
    public static final Logger DOC_REPOSITORY_SESSION = Logger.getLogger("icCube.doc.repository.session");
    public static final Logger DOC_REQUEST = Logger.getLogger("icCube.doc.request");
    public static final Logger PRINT = Logger.getLogger("icCube.print");
    public static final Logger PRINT_CONSOLE = Logger.getLogger("icCube.print.console");
    public static final Logger AUTHENTICATION = Logger.getLogger("icCube.authentication");
    public static final Logger AUTHORIZATION = Logger.getLogger("icCube.authorization");
    public static final Logger AUTHORIZATION_HEADERS = Logger.getLogger("icCube.authorization.headers");
    public static final Logger GVI_REQUEST = Logger.getLogger("icCube.gvi.request");
    public static final Logger GVI_REQUEST_META = Logger.getLogger("icCube.gvi.request.meta");
    public static final Logger GVI_RESPONSE = Logger.getLogger("icCube.gvi.response");
    public static final Logger BIG_BROTHER = Logger.getLogger("icCube.big.brother");
    public static final Logger BUILDER = Logger.getLogger("icCube.builder");
    public static final Logger AI = Logger.getLogger("icCube.ai");
    public static final Logger AI_REQUEST = Logger.getLogger("icCube.ai.request");
    public static final Logger SESSIONS = Logger.getLogger("icCube.sessions");
    public static final Logger XMLA_REQUEST = Logger.getLogger("icCube.xmla.request");
    public static final Logger XMLA_RESPONSE = Logger.getLogger("icCube.xmla.response");
    public static final Logger MDX_EVALUATION = Logger.getLogger("icCube.mdx.evaluation");
    public static final Logger MDX_EVALUATION_RESULT_CACHE = Logger.getLogger("icCube.mdx.evaluation.result.cache");
    public static final Logger CHECKPOINTS = Logger.getLogger("icCube.checkpoints");
    public static final Logger GWT_REQUEST = Logger.getLogger("icCube.gwt.request");
    public static final Logger MCP = Logger.getLogger("icCube.mcp");
    public static final Logger MCP_REQUEST = Logger.getLogger("icCube.mcp.request");
    public static final Logger MCP_TOOLS = Logger.getLogger("icCube.mcp.tools");
    public static final Logger DISCOVER_SCHEMA = Logger.getLogger("icCube.discover.schema");
    public static final Logger SCHEMA = Logger.getLogger("icCube.schema");
    public static final Logger VFS = Logger.getLogger("icCube.vfs");
    public static final Logger NOTIFICATION = Logger.getLogger("icCube.notification");
    public static final Logger FILE_WATCHER = Logger.getLogger("icCube.file.watcher");

    private OlapLoggers() {
    }

    /**
     * Whether a request's debug lines are written: an explicit verbosity decides; otherwise chatty
     * requests (e.g. load monitoring polls) stay silent.
     */
    public static boolean isDebugEnabled(@Nullable OlapChattyRequest chattyRequest, @Nullable OlapRequestVerbosity verbosity) {
        if (verbosity != null) {
            return verbosity.isDebugEnabled();
        }
        return chattyRequest == null;
    }
}
