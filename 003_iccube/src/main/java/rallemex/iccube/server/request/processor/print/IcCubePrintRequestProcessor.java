/*
 * Serves the URLs that a server-side print job uses to load its documents and GVI calls, under a
 * path that starts with the job's UUID. processPrintRequest takes the first non-empty path segment
 * as the job UUID and looks the job up in the session's print service. It then checks that the
 * session user is the job's requesting principal and routes by the segment after the UUID.
 * Document paths are rewritten and forwarded inside the application; GVI paths are handed, wrapped
 * with the job, to the application's GVI processor. Any URL that matches no route ends in a
 * RuntimeException.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor;
import rallemex.iccube.server.request.processor.gvi.IcCubeGviRequestProcessor;
import rallemex.iccube.server.request.request.print.IcCubePrintServerRequest;
import rallemex.iccube.server.request.request.print.IcCubePrintServerRequestContext;
import rallemex.iccube.server.request.request.print.IcCubePrintServerRequestReply;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class IcCubePrintRequestProcessor extends IcCubeRequestProcessor<GviResponse, IcCubePrintServerRequest,
        IcCubePrintServerRequestReply, IcCubePrintServerRequestContext> {
    public IcCubePrintRequestProcessor(IcCubeServerTaskExecutor taskExecutor,
                                       IcCubeRequestStatusManager statusManager) {
        super(taskExecutor, statusManager);
    }

    public void processPrintRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
            throws IOException, ServletException {
        if (OlapLoggers.PRINT.isDebugEnabled()) {
            OlapLoggers.PRINT.debug("[printing] print request received : " + httpRequest.getRequestURI());
        }

        String pathInfo = httpRequest.getPathInfo();
        if (pathInfo != null) {
            String firstNonEmptyPart = null;

            // Splitting "/abc/doc/x" gives "", "abc", "doc", "x", so the leading empty part is
            // skipped and "abc" becomes the job UUID.
            String[] parts = pathInfo.split("/");
            for (String part : parts) {
                if (part != null && (!part.isEmpty())) {
                    firstNonEmptyPart = part;
                    break;
                }
            }

            String jobUUID = firstNonEmptyPart;
            if (jobUUID != null) {
                IcCubeServerSessionContext sessionContext =
                        IcCubeServerSessionContext.getOrCreateSessionContext(httpRequest);
                IcCubePrintService printService = sessionContext.getPrintService();
                if (printService == null) {
                    throw new RuntimeException("The print server is not enabled.");
                }

                IcCubePrintJob job = printService.getExecutingJob(jobUUID);
                if (job == null) {
                    throw new RuntimeException("The requested print job is not available.");
                }

                OlapPrincipal printingPrincipal = job.getRequestingPrincipal();
                OlapPrincipal principal = sessionContext.getUser();

                // The principals are compared by reference, so the session's user must be the very
                // object held by the job, not an equal one.
                if (principal != printingPrincipal) {
                    throw new RuntimeException("The user is not authorized for the print job " +
                            (printingPrincipal != null ? printingPrincipal.logInfo() : "null") +
                            " " + principal.logInfo());
                }

                // Order matters: doc and report are tested before gvi, and any other sub-path of
                // the job goes to the documents branch. For example, "/abc/gvi" goes to GVI and
                // "/abc/app.js" goes to documents, while "/abc" with no trailing part matches
                // nothing and reaches the exception below.
                if (pathInfo.startsWith("/" + jobUUID + "/command")) {
                    httpRequest.getParameter("action");
                } else if (pathInfo.startsWith("/" + jobUUID + "/doc") || pathInfo.startsWith("/" + jobUUID +
                        "/report")) {
                    processDocsRequest(httpRequest, httpResponse, job);
                    return;
                } else if (pathInfo.startsWith("/" + jobUUID + "/gvi")) {
                    processGviRequest(httpRequest, httpResponse, job);
                    return;
                } else {
                    if (pathInfo.startsWith("/" + jobUUID + "/")) {
                        processDocsRequest(httpRequest, httpResponse, job);
                        return;
                    }
                }
            }
        }

        throw new RuntimeException("Print error : unexpected printing URL (" + httpRequest.getRequestURI() + ")");
    }

    /**
     * This processor answers by forwarding or by delegating to the GVI processor, so the response
     * builders required by the base class are not meant to be reached; reaching one throws.
     */
    @Override
    protected GviResponse createSuccessResponse(IcCubePrintServerRequestContext requestContext,
                                                IcCubePrintServerRequest request,
                                                IcCubePrintServerRequestReply reply) {
        throw new RuntimeException("internal error : inconsistent createSuccessResponse usage");
    }

    @Override
    protected GviResponse createCancelledResponse(IcCubePrintServerRequestContext requestContext,
                                                  IcCubePrintServerRequest request,
                                                  boolean onTimeout,
                                                  @Nullable String extraInfo) {
        throw new RuntimeException("internal error : inconsistent createCancelledResponse usage");
    }

    @Override
    protected GviResponse createExceptionResponseEx(IcCubePrintServerRequestContext requestContext,
                                                    IcCubePrintServerRequest request,
                                                    Throwable exception) {
        throw new RuntimeException("internal error : inconsistent createExceptionResponseEx usage");
    }

    @Override
    protected GviResponse createMissingReplyResponse(IcCubePrintServerRequestContext requestContext,
                                                     IcCubePrintServerRequest request) {
        throw new RuntimeException("internal error : inconsistent createMissingReplyResponse usage");
    }

    /**
     * Builds the forward target by removing the print prefix. For example,
     * "/icCube/print/abc/doc/index.html" becomes "/icCube/doc/index.html", and, when the job is
     * not MF, "/icCube/print/abc/report/r1" becomes "/icCube/report/r1" and then
     * "/icCube/doc/report/r1".
     */
    private void processDocsRequest(HttpServletRequest request, HttpServletResponse response, IcCubePrintJob job)
            throws IOException, ServletException {
        String requestURI = request.getRequestURI();

        String redirectURL = response.encodeRedirectURL(requestURI.replace(
                "/icCube/print/" + job.getUuid(), "/icCube"));

        if (!job.isMF()) {
            if (!redirectURL.startsWith("/icCube/doc")) {
                redirectURL = redirectURL.replace("/icCube", "/icCube/doc");
            }
        } else {
            // encodeRedirectURL may append a ";"-prefixed path parameter such as a session id; the
            // MF branch drops everything from the first ';'.
            int pos = redirectURL.indexOf(";");
            if (pos != -1) {
                redirectURL = redirectURL.substring(0, pos);
            }
        }

        OlapPrincipal principal = job.getRequestingPrincipal();
        if (OlapLoggers.PRINT.isDebugEnabled()) {
            OlapLoggers.PRINT.debug("[printing] docs request received [user:" +
                    principal.getName() + "] : " + requestURI + " redirect to : " +
                    redirectURL);
        }

        // The forward uses the job-bound wrapper for both the dispatcher lookup and the forwarded
        // request, so the target sees the job's request view.
        IcCubePrintServletHttpRequest printRequest = new IcCubePrintServletHttpRequest(request, job);

        // security : the forward target must stay below /icCube
        String servletCanPath = new File("/icCube/").getCanonicalPath();
        // Canonicalisation resolves ".." segments, so "/icCube/doc/../../etc" becomes "/etc",
        // which fails the prefix test and throws instead of being forwarded.
        String redirectUrlCanPath = new File(redirectURL).getCanonicalPath();

        if (!redirectUrlCanPath.startsWith(servletCanPath)) {
            throw new RuntimeException("Print error : unexpected printing URL (" + request.getRequestURI() + ")");
        }

        printRequest.getRequestDispatcher(redirectURL).forward(printRequest, response);
    }

    /**
     * A "login" action is accepted only for the fixed user name shown; any other login user
     * throws. Requests with other actions, or with none, go straight to dispatch.
     */
    private void processGviRequest(HttpServletRequest request, HttpServletResponse response, IcCubePrintJob job)
            throws IOException {
        String action = request.getParameter("action");
        if ("login".equals(action)) {
            if (OlapLoggers.PRINT.isDebugEnabled()) {
                OlapLoggers.PRINT.debug("[printing] GVI request (login) received : " +
                        request.getRequestURI());
            }

            String userName = request.getParameter("userName");
            if (!"ic3-fake-user".equals(userName)) {
                throw new RuntimeException("internal error : inconsistent GVI login usage");
            }
        }

        if (OlapLoggers.PRINT.isDebugEnabled()) {
            OlapLoggers.PRINT.debug("[printing] GVI request received : " +
                    request.getRequestURI());
        }

        processGviRequestEx(request, response, job);
    }

    /**
     * The GVI processor is fetched from the application context on every call and receives the
     * job-bound wrapper, so the GVI work runs under the wrapper's session, whose id is logged
     * here.
     */
    private void processGviRequestEx(HttpServletRequest request, HttpServletResponse response, IcCubePrintJob job)
            throws IOException {
        ServletContext servletContext = request.getServletContext();

        IcCubePrintServletHttpRequest printRequest = new IcCubePrintServletHttpRequest(request, job);

        IcCubeServerApplicationContext applicationContext =
                IcCubeServerApplicationContext.getApplicationContext(servletContext);
        IcCubeGviRequestProcessor gviRequestProcessor = applicationContext.getGviRequestProcessor();

        if (OlapLoggers.PRINT.isDebugEnabled()) {
            OlapLoggers.PRINT.debug("[printing] GVI request dispatching [" + request.getRequestURI() + "] " +
                    "[session:" + printRequest.getSessionId() + "]");
        }

        gviRequestProcessor.processGviRequest(printRequest, response);
    }
}
