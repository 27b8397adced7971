/*
 * Wraps one servlet for Jetty, either an IcCubeServlet or a stateless MCP transport, and adds
 * tracking around every request it handles. For each request, handle derives a request type (MCP
 * when no IcCubeServlet is held) and draws a new id. It reads the optional action and verbosity
 * parameters into an OlapRequestInfo and reports that to OlapRequestTracker on start and, in a
 * finally block, on completion. prepare attaches the multipart configuration to multipart form
 * requests, but only when an IcCubeServlet is held.
 */
package rallemex.iccube.server.http;

import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestInfo;
import rallemex.iccube.request.log.OlapRequestTracker;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestParams;

import io.modelcontextprotocol.server.transport.HttpServletStatelessServerTransport;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.http.HttpField;
import org.eclipse.jetty.http.MimeTypes;
import org.jetbrains.annotations.Nullable;

/**
 * Holds either an {@link IcCubeServlet} or an MCP transport servlet and tracks each request it handles.
 */
public class IcCubeServletHolder extends ServletHolder {

    public static final Logger LOGGER = OlapLoggers.HTTP_REQUEST;

    @Nullable
    private final IcCubeServlet servlet;
    /**
     * Stored by both constructors, but prepare reads it only when an IcCubeServlet is held.
     */
    private final MultipartConfigElement multiPartConfig;

    /**
     * Each constructor sets at most one of servlet and mcp; handle treats a null servlet as the
     * MCP case.
     */
    @Nullable
    private final HttpServletStatelessServerTransport mcp;

    public IcCubeServletHolder(@Nullable IcCubeServlet servlet, MultipartConfigElement multiPartConfig) {
        super(servlet);
        this.servlet = servlet;
        this.multiPartConfig = multiPartConfig;
        this.mcp = null;
    }

    public IcCubeServletHolder(@Nullable HttpServletStatelessServerTransport servlet, MultipartConfigElement multiPartConfig) {
        super(servlet);
        this.servlet = null;
        this.multiPartConfig = multiPartConfig;
        this.mcp = servlet;
    }

    @Override
    protected void prepare(ServletRequest request, ServletResponse response)
            throws ServletException {
        super.prepare(request, response);
        // setting only in case of MULTIPART_FORM_DATA
        if (servlet != null) {
            // Drops parameters such as boundary or charset, so "multipart/form-data; boundary=x"
            // compares equal to multipart/form-data.
            String baseType = HttpField.getValueParameters(request.getContentType(), null);
            if (MimeTypes.Type.MULTIPART_FORM_DATA.is(baseType)) {
                request.setAttribute("org.eclipse.jetty.multipartConfig", this.multiPartConfig);
            }
        }
    }

    @Override
    public void handle(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        // Timing starts before id allocation and tracking, so the debug figure includes that
        // overhead.
        long started = System.nanoTime();
        OlapRequestType requestType = servlet != null ? servlet.getRequestType() : OlapRequestType.MCP;

        OlapRequestId requestId = OlapRequestId.next(requestType);

        OlapChattyRequest chattyRequest = isChattyRequest(requestType, request);
        OlapRequestVerbosity verbosity = verbosity(request);
        OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);

        OlapRequestTracker.onServletStarted(requestInfo);
        try {
            // Bound before delegating so code running on this thread during super.handle can read
            // the id.
            OlapRequestId.setThreadRequestId(requestId);

            super.handle(request, response);
        } finally {
            // Runs on both normal and exceptional exit, so each onServletStarted call is paired
            // with a done call.
            OlapRequestTracker.onServletDone(requestInfo);

            long elapsed = System.nanoTime() - started;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("HTTP-request processed in : " + CdTimeUtils.formatNanos(elapsed));
            }
        }
    }

    @Nullable
    private static OlapChattyRequest isChattyRequest(OlapRequestType requestType, ServletRequest request) {
        // Only GVI requests are checked; a missing action, several action values, or any other
        // request type gives null.
        if (OlapRequestType.GVI == requestType) {
            String[] values = request.getParameterValues("action");
            if (values != null && values.length == 1) {
                String action = values[0];
                OlapChattyRequest chattyRequest = IcCubeGviServerRequestParams.isChattyRequest(action);
                return chattyRequest;
            }
        }
        return null;
    }

    @Nullable
    private static OlapRequestVerbosity verbosity(ServletRequest request) {
        // As with action, a repeated parameter is ignored and gives null rather than picking one
        // of the values.
        String[] values = request.getParameterValues(OlapRequestVerbosity.VERBOSITY());
        if (values != null && values.length == 1) {
            return OlapRequestVerbosity.fromParam(values[0]);
        }
        return null;
    }
}
