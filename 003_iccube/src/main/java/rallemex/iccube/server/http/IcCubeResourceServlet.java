package rallemex.iccube.server.http;

import rallemex.iccube.gwt.server.reporting.repository.OlapDocsMimeTypes;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.processor.print.IcCubePrintServletHttpRequest;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.other.IcCubeOtherServerRequest;
import rallemex.iccube.server.request.request.other.IcCubeOtherServerRequestContext;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the servlets replying files (console, docs, help): sets up the request context of the
 * session, types the replied files from their extension and replies errors.
 */
public abstract class IcCubeResourceServlet extends IcCubeServlet {

    protected final Logger logger;
    protected final String logPrefix;

    private final OlapDocsMimeTypes mimeTypes;

    protected IcCubeResourceServlet(Logger logger, String logPrefix, @Nullable IcCubeMimeTypesConfiguration mimeTypes) {
        this.logger = logger;
        this.logPrefix = logPrefix;
        this.mimeTypes = new OlapDocsMimeTypes(mimeTypes);
    }

    @Override
    protected void doHandle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        IcCubeServerRequestContext<?, ?> requestContext = null;
        try {
            // Throws when no principal was set in the session by the authentication filters.
            IcCubeServerSessionContext sessionContext = IcCubeServerSessionContext.getOrCreateSessionContext(request);
            IcCubeOtherServerRequest serverRequest = new IcCubeOtherServerRequest(OlapRequestId.getThreadRequestId(null));
            requestContext = new IcCubeOtherServerRequestContext(sessionContext, serverRequest);

            doHandleUnsafe(request, response, requestContext);
        } catch (RuntimeException ex) {
            logger.error("%s unexpected request error".formatted(logPrefix), ex);
            replyException(request, response, requestContext, ex);
        }
    }

    protected abstract void doHandleUnsafe(HttpServletRequest request, HttpServletResponse response, IcCubeServerRequestContext requestContext)
            throws ServletException, IOException;

    protected void replyNotFound(HttpServletRequest request, HttpServletResponse response,
                                 @Nullable IcCubeServerRequestContext requestContext, String pathInfo) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("%s not found : %s".formatted(logPrefix, pathInfo));
        }
        if (!response.isCommitted()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * Nothing is sent when the response is already committed (part of the body is written).
     */
    protected void replyException(HttpServletRequest request, HttpServletResponse response,
                                  @Nullable IcCubeServerRequestContext requestContext, Exception ex) throws IOException {
        if (!response.isCommitted()) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        }
    }

    protected void setContentType(HttpServletResponse response, File resource) {
        setContentType(response, resource.getName());
    }

    /**
     * Typed from the extension of the given file name; textual content is sent as UTF-8.
     */
    protected void setContentType(HttpServletResponse response, String resource) {
        String mimeType = mimeTypes.getMimeTypeByExtension(resource);
        response.setContentType(mimeType);
        if (mimeTypes.isTextual(mimeType)) {
            response.setCharacterEncoding("UTF-8");
        }
    }

    /**
     * The CSRF token of the printing job for a print request, else the one of the session's user;
     * null when there is none.
     */
    @Nullable
    protected String getCSRFToken(HttpServletRequest request) {
        if (request instanceof IcCubePrintServletHttpRequest printRequest) {
            return printRequest.getPrintingJob().getCSRFToken();
        }
        HttpSession session = request.getSession(false);
        if (session != null) {
            OlapPrincipal principal = (OlapPrincipal) session.getAttribute("icCube.principal");
            if (principal != null) {
                return principal.getCSRFToken();
            }
        }
        return null;
    }
}
