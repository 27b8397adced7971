/*
 * Guards print-service requests. Each request must name, as the first non-empty segment of its
 * path info, the UUID of a job that the print service returns from getExecutingJob; otherwise it
 * is refused with 403. In-browser jobs are admitted only when the logged-in session principal is
 * the very object that requested the job. Other jobs first pass the remote-address rule fixed in
 * doInit, then either reuse a session principal or log in a new print principal bound to that job;
 * a print principal belonging to another job voids the session. With the session-less setting,
 * sessions handled by that login are invalidated when the request ends.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapWebAppConfiguration;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.authorization.OlapPermissionsException;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.request.processor.print.IcCubePrintJob;
import rallemex.iccube.server.request.processor.print.IcCubePrintPrincipal;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class IcCubePrintingAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {
    private static final String IGNORE = "ignore";
    private static final String LOCALHOST = "localhost";

    private final boolean sessionLess;
    /**
     * Holds one of three modes. LOCALHOST accepts loopback addresses only, IGNORE skips the
     * address check, and any other string must equal the client's remote address exactly. It stays
     * LOCALHOST until doInit runs.
     */
    private String assertFromLocalhost = LOCALHOST;

    public IcCubePrintingAuthenticationServletFilter(@Nullable OlapWebAppConfiguration webAppConfiguration) {
        super();
        // A null configuration means session-full mode, so sessions created for print logins are
        // kept after the request.
        sessionLess = (webAppConfiguration != null) && webAppConfiguration.isSessionLess();
    }

    @Override
    public void doInit(IcCubeServerApplicationContext applicationContext, FilterConfig configuration) throws
            ServletException {
        super.doInit(applicationContext, configuration);
        String param = configuration.getInitParameter("assertFromLocalhost");
        // A missing value, a blank value or the literal "localhost" all select loopback-only mode,
        // and "ignore" disables the check. Any other value has its variables substituted through
        // CdConfigurationUtils and is then compared literally.
        if ((param == null) || CdStringUtils.isNullOrBlank(param) || param.equals(LOCALHOST)) {
            assertFromLocalhost = LOCALHOST;
        } else if (param.equals(IGNORE)) {
            assertFromLocalhost = IGNORE;
        } else {
            // Substitution happens only once, here, so doFilterPrint compares every request
            // against this resolved string.
            assertFromLocalhost = CdConfigurationUtils.substVars(param);
        }
        OlapLoggers.PRINT.info("[printing] Print Service Servlet Configuration");
        OlapLoggers.PRINT.info("[printing]           sessionLess : " + sessionLess);
        OlapLoggers.PRINT.info("[printing]   assertFromLocalhost : " + assertFromLocalhost);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        if (OlapLoggers.PRINT.isDebugEnabled()) {
            OlapLoggers.PRINT.debug("[printing] (filter) received printing request : " + request.getRequestURI());
        }

        // Checks run in order: path, then print service, then job lookup. Each failure answers 403
        // and returns without calling the chain.
        String jobUUID = extractJobUUID(request);
        if (jobUUID == null) {
            OlapLoggers.PRINT.debug("[printing] (filter) printing request refused (missing job UUID)");
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Printing authentication error : missing job UUID.");
            return;
        }

        IcCubeServerApplicationContext applicationContext =
                IcCubeServerApplicationContext.getApplicationContext(request.getServletContext());
        IcCubePrintService printService = applicationContext.getPrintService();

        if (printService == null) {
            OlapLoggers.PRINT.debug("[printing] (filter) printing request refused (print service disabled)");
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Printing authentication error : print service disabled.");
            return;
        }

        // when printing "in-browser" the user is already known
        // (the printing request is initiated AFTER the user has performed the authentication)

        IcCubePrintJob job = printService.getExecutingJob(jobUUID);
        // Only a UUID for which getExecutingJob returns a job gets past this point.
        if (job == null) {
            OlapLoggers.PRINT.debug("[printing] (filter) printing request refused (unknown job)");
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Printing authentication error : unknown job.");
            return;
        }

        // In-browser jobs rely on the user's existing login session. Other jobs go through the
        // address check and may get a print session of their own.
        if (job.isInBrowser()) {
            doFilterPrintInBrowser(request, response, filterChain, job);
        } else {
            doFilterPrint(request, response, filterChain, job);
        }
    }

    private void doFilterPrintInBrowser(
            HttpServletRequest request,
            HttpServletResponse response,
            FilterChain filterChain,
            IcCubePrintJob job) throws IOException, ServletException {
        // getSession(false) avoids creating a session here, because an in-browser print must
        // arrive on a session that already holds a logged-in principal.
        HttpSession session = request.getSession(false);
        if (session == null) {
            OlapLoggers.PRINT.debug("[printing] (filter) printing-in-browser request refused (user not logged)");
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Printing authentication error : user not logged.");
            return;
        }

        OlapPrincipal p = (OlapPrincipal) session.getAttribute("icCube.principal");
        if (p == null) {
            OlapLoggers.PRINT.debug("[printing] (filter) printing-in-browser request refused (missing user)");
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Printing authentication error : missing user.");
            return;
        }

        OlapPrincipal jobP = job.getRequestingPrincipal();
        if (p != jobP) {
            // no need to perform equals (same ref)
            // (only matching references is authorized ((we do NOT allow job/user override)))
            OlapLoggers.PRINT.debug("[printing] (filter) printing-in-browser request refused (inconsistent user)");
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Printing authentication error : inconsistent user.");
            return;
        }

        // now process the request

        if (OlapLoggers.PRINT.isDebugEnabled()) {
            OlapLoggers.PRINT.debug("[printing] (filter) printing-in-browser request accepted");
        }

        filterChain.doFilter(request, response);
    }

    private void doFilterPrint(
            HttpServletRequest request,
            HttpServletResponse response,
            FilterChain filterChain,
            IcCubePrintJob job) throws IOException, ServletException {
        String remoteAddr = request.getRemoteAddr();

        if (OlapLoggers.PRINT.isDebugEnabled()) {
            OlapLoggers.PRINT.debug("[printing] (filter) printing request from [" + remoteAddr + "]");
        }

        if (!IGNORE.equals(assertFromLocalhost)) {
            if (LOCALHOST.equals(assertFromLocalhost)) {
                if (
                        !remoteAddr.equals("127.0.0.1") &&
                        !remoteAddr.equals("::1") &&
                        !remoteAddr.equals("0:0:0:0:0:0:0:1") &&
                        !remoteAddr.equals("[::1]") &&
                        !remoteAddr.equals("[0:0:0:0:0:0:0:1]")
                ) {
                    if (OlapLoggers.PRINT.isDebugEnabled()) {
                        OlapLoggers.PRINT.debug("[printing] (filter) printing request refused (not from localhost) [" + remoteAddr + "]");
                    }

                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Printing authentication error : unauthorized host.");
                    return;
                }
            } else if (!remoteAddr.equals(assertFromLocalhost)) {
                if (OlapLoggers.PRINT.isDebugEnabled()) {
                    OlapLoggers.PRINT.debug("[printing] (filter) printing request refused (not from [" + assertFromLocalhost + "]) [" + remoteAddr + "]");
                }

                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Printing authentication error : unauthorized host.");
                return;
            }
        }

        // Unlike the in-browser path, getSession() here creates a session when none exists. A
        // fresh session has no principal and so leads to performLogin.
        HttpSession session = request.getSession();

        OlapPrincipal p = (OlapPrincipal) session.getAttribute("icCube.principal");
        if (p == null) {
            // no principal yet: the session is being created
            performLogin(request, response, filterChain, session, job);
            return;
        } else if (p instanceof IcCubePrintPrincipal) {
            IcCubePrintPrincipal printP = (IcCubePrintPrincipal) p;
            if (!printP.getJobUUID().equals(job.getUuid())) {
                // we disallow re-using a printing principal for another job
                if (OlapLoggers.PRINT.isDebugEnabled()) {
                    OlapLoggers.PRINT.debug("[printing] (filter) printing request refused (principal mismatch [" + printP.getJobUUID() + "][" + job.getUuid() + "])");
                }

                response.sendError(HttpServletResponse.SC_FORBIDDEN, "Printing authentication error : principal mismatch [" + printP.getJobUUID() + "][" + job.getUuid() + "].");

                // Invalidating drops the mismatched principal, so this session cannot carry it
                // into further print requests.
                session.invalidate();

                return;
            }
        }

        if (OlapLoggers.PRINT.isDebugEnabled()) {
            OlapLoggers.PRINT.debug("[printing] (filter) printing request accepted " + p.logInfo());
        }

        filterChain.doFilter(request, response);
    }

    /**
     * Splits the path info on "/" and returns the first non-empty segment, or null when there is
     * none. For example, "/abc-123/report.pdf" splits to ["", "abc-123", "report.pdf"] and yields
     * "abc-123". A plain "/" splits to an empty array and yields null.
     */
    @Nullable
    private static String extractJobUUID(HttpServletRequest req) {
        // the job UUID is the first non-empty part of the path

        String pathInfo = req.getPathInfo();

        // getPathInfo returns null when the URL has no extra path after the servlet path.
        if ((pathInfo == null) || pathInfo.isEmpty()) {
            return null;
        }

        String jobUUID = null;

        String[] parts = pathInfo.split("/");
        if (parts != null) {
            for (int ii = 0; ii < parts.length; ii++) {
                String part = parts[ii];
                if ((part != null) && !part.isEmpty()) {
                    jobUUID = part;
                    break;
                }
            }
        }

        return jobUUID;
    }

    /**
     * Runs only for a session that has no principal yet. When job.isMF() is true, it stores a new
     * print principal for the job, links the session to the job and continues the chain. Otherwise
     * it answers 403 and invalidates the session.
     */
    private void performLogin(HttpServletRequest request,
            HttpServletResponse httpResponse,
            FilterChain filterChain,
            HttpSession session,
            IcCubePrintJob job) throws IOException, ServletException {
        try {
            request.getParameter("action");

            // handled commands/parameters
            if (job.isMF()) {
                OlapPrincipal p = createAuthenticatedPrintingPrincipal(job);

                // With the principal stored, later requests on this session take the principal
                // branch in doFilterPrint, where the job UUID is checked, instead of logging in
                // again.
                session.setAttribute("icCube.principal", p);

                job.attachHttpSession(session);

                if (OlapLoggers.PRINT.isDebugEnabled()) {
                    OlapLoggers.PRINT.debug("[printing] printing request accepted (authenticated) " + p.logInfo());
                }

                filterChain.doFilter(request, httpResponse);
            } else {
                // other commands/parameters => refused
                if (OlapLoggers.PRINT.isDebugEnabled()) {
                    OlapLoggers.PRINT.debug("[printing] (filter) printing request refused (unexpected command/parameters)");
                }

                httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "Printing authentication error : unexpected command/parameters.");

                session.invalidate();
            }
        } catch (OlapPermissionsException ex) {
            // A permission failure is answered with 403 carrying the exception message, and the
            // session is invalidated so no partial login remains.
            OlapLoggers.AUTHENTICATION.warn("Printing authentication failed", ex);
            httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "Printing authentication error : " + ex.getMessage());

            session.invalidate();
        } finally {
            // In session-less mode the session is dropped after every outcome of performLogin,
            // including a successful chain, so the next print request logs in again. The refusal
            // branches may already have invalidated it, and both getId and invalidate throw
            // IllegalStateException on an invalidated session, which is why that exception is
            // swallowed.
            if (this.sessionLess) {
                try {
                    OlapLoggers.AUTHENTICATION.debug("[auth] invalidating the session [" + session.getId() + "]");

                    session.invalidate();
                } catch (IllegalStateException ex) {
                    // already invalidated
                }
            }
        }
    }
}
