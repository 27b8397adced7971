/*
 * Serves report and document HTTP requests. It checks the licence and reader permissions, then
 * sends each request down one of three routes: a generated report page built from an MF template,
 * a redirect or internal forward under /icCube/report, or a document fetched from the session's
 * docs repository. doHandleUnsafe does the authorization checks before delegating to doHandle.
 * doHandle derives the path after the servlet path and picks the route. replyDocFromRepository and
 * replyReportTemplateMF write the bodies, and both apply the configured application headers from
 * the shared configuration.
 */
package rallemex.iccube.gwt.server.reporting.component;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationApplicationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationRuntimeException;
import rallemex.iccube.gwt.server.reporting.component.template.OlapReportHtml;
import rallemex.iccube.gwt.server.reporting.component.template.OlapReportHtmlInfo;
import rallemex.iccube.gwt.server.reporting.component.template.origin.OlapReportHtmlDocsOriginMF;
import rallemex.iccube.gwt.server.reporting.component.template.origin.OlapReportHtmlOriginMF;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorCode;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsDocFile;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntity;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.common.OlapDocsWebReportingHelper;
import rallemex.iccube.gwt.server.requesthandler.reporting.OlapReportRepositoryRequestContext;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;
import rallemex.iccube.server.http.IcCubeResourceServlet;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.util.URIUtil;
import org.jetbrains.annotations.Nullable;

public class OlapReportingServlet extends IcCubeResourceServlet {

    private static final long serialVersionUID = 6776208805797573958L;

    /**
     * Supplies the reporting location that handleReportMF switches on and the extra application
     * headers added to every successful reply.
     */
    private final OlapReportingComponentConfiguration configuration;

    public OlapReportingServlet(OlapReportingComponentConfiguration configuration, @Nullable IcCubeMimeTypesConfiguration mimeTypes) {
        // Hands the request logger, the "[docs]" log prefix and the possibly null MIME type
        // configuration to the resource servlet base.
        super(OlapLoggers.REQUEST, "[docs]", mimeTypes);
        this.configuration = configuration;
    }

    @Override
    public OlapRequestType getRequestType() {
        return OlapRequestType.DOCS;
    }

    @Override
    protected void doHandleUnsafe(HttpServletRequest request, HttpServletResponse response,
                                  IcCubeServerRequestContext requestContext) throws ServletException, IOException {
        try {
            // An unlicensed report server rejects every request here, before any per-role
            // permission is looked at.
            if (!requestContext.isReportServerLicensed())
                throw new OlapRoleAuthorizationApplicationException("app.reportDocManagement");
            OlapEngineRequestContext olapEngineRequestContext = requestContext.getOlapEngineRequestContext();
            OlapRoleApplicationPermissions permissions = olapEngineRequestContext.getApplicationPermissions();
            // Access is granted if the dashboard reader permission is enabled; otherwise the
            // doc-management reader assert must pass, and it throws when it does not.
            if (!permissions.isReportDashboardReaderEnabled())
                permissions.assertReportDocManagementReaderEnabled();
            doHandle(request, response, requestContext);
        } catch (OlapRoleAuthorizationException | OlapRoleAuthorizationRuntimeException ex) {
            // Only authorization failures are caught, logged and turned into an error reply; IO
            // and servlet exceptions from doHandle propagate to the caller.
            logger.error("%s unexpected request error".formatted(logPrefix), ex);
            replyException(request, response, requestContext, ex);
        }
    }

    @Nullable
    protected String getPathInfo(HttpServletRequest request) {
        // Computes the path by cutting the servlet path's length off the raw request URI rather
        // than asking the container, e.g. URI "/icCube/report/console" with servlet path
        // "/icCube/report" gives "/console".
        String uri = request.getRequestURI();
        String prefix = request.getServletPath();

        if (uri.length() < prefix.length())
            return null;

        String pathInfo = uri.substring(prefix.length());

        // A URI equal in length to the servlet path has no resource part, so null is returned, the
        // same as for a shorter URI.
        if (pathInfo.length() == 0)
            return null;

        int pos = pathInfo.indexOf("?");

        if (pos > -1)
            return pathInfo.substring(0, pos);

        return pathInfo;
    }

    protected void doHandle(HttpServletRequest httpRequest, HttpServletResponse httpResponse, IcCubeServerRequestContext requestContext)
            throws ServletException, IOException, OlapRoleAuthorizationException {

        String servletPath = httpRequest.getServletPath();
        String resourcePathInfo = getPathInfo(httpRequest);
        // A non-null result means the path names a report template; such requests are rendered by
        // handleReportMF and never looked up in the repository.
        OlapReportHtmlInfo templateInfo = OlapDocsWebReportingHelper.isReportPathInfo(servletPath, resourcePathInfo);
        if (OlapLoggers.DOC_REQUEST.isDebugEnabled())
            OlapLoggers.DOC_REQUEST.debug("[docs] request doc" + " ServletPath: " + servletPath + " ResourcePathInfo: " + resourcePathInfo
                    + (templateInfo != null ? " TemplateInfo:" + templateInfo.isMF() : " TemplateInfo:null"));

        // Tri-state flag passed to the repository context: true for MF templates and
        // /ic3-reporting paths under /icCube/report, false for any other servlet path, and null
        // when there is no path at all.
        Boolean wmf;
        if (templateInfo != null) {
            wmf = templateInfo.isMF();
        } else if (resourcePathInfo != null) {
            if (servletPath.equals("/icCube/report")) {
                // The bare root of /icCube/report redirects the client to its console page, e.g.
                // "/icCube/report/" becomes "/icCube/report/console".
                if (resourcePathInfo.equals("/")) {
                    final String requestURI = httpRequest.getRequestURI();
                    String redirectURL = httpResponse.encodeRedirectURL(URIUtil.addPaths(requestURI, "console"));
                    if (OlapLoggers.DOC_REQUEST.isDebugEnabled())
                        OlapLoggers.DOC_REQUEST.debug("[docs] request doc" + " RedirectURL : " + redirectURL);
                    httpResponse.sendRedirect(redirectURL);
                    return;
                } else if (!resourcePathInfo.startsWith("/ic3-reporting")) {
                    String redirectURL = httpResponse.encodeRedirectURL(URIUtil.addPaths(servletPath, URIUtil.addPaths("/ic3-reporting", resourcePathInfo)));
                    if (OlapLoggers.DOC_REQUEST.isDebugEnabled())
                        OlapLoggers.DOC_REQUEST.debug("[docs] request doc" + " ForwardURL : " + redirectURL);
                    // Canonicalizing both paths resolves ".." segments, so a forward target that
                    // climbs out of the servlet path is answered with not-found instead of being
                    // dispatched.
                    String servletCanPath = (new File(servletPath)).getCanonicalPath();
                    String redirectUrlCanPath = (new File(redirectURL)).getCanonicalPath();
                    if (!redirectUrlCanPath.startsWith(servletCanPath)) {
                        if (OlapLoggers.DOC_REQUEST.isDebugEnabled())
                            OlapLoggers.DOC_REQUEST.debug("[docs] request doc : " + resourcePathInfo + " NOT FOUND [" + servletCanPath + "][" + redirectUrlCanPath + "]");
                        replyNotFound(httpRequest, httpResponse, requestContext, resourcePathInfo);
                        return;
                    }

                    RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(redirectURL);
                    dispatcher.forward(httpRequest, httpResponse);
                    return;
                } else
                    wmf = true;
            } else
                wmf = false;
        } else
            wmf = null;

        // The repository comes from the session; the request context built next carries the wmf
        // flag into every lookup made below.
        OlapDocsRepository repository = requestContext.getSessionContext().getDocsRepository(requestContext.asRuntimeContext());
        IOlapDocsRequestContext repReqCtxt = new OlapReportRepositoryRequestContext(requestContext, null, wmf);

        // A template that is not MF also returns here, so template paths never fall through to the
        // repository lookup.
        if (templateInfo != null) {
            if (templateInfo.isMF()) handleReportMF(httpRequest, httpResponse, requestContext, templateInfo);
            return;
        }

        OlapDocsEntity entity = null;
        // A lookup error is replied to at once; a null entity is not an error and is handled as
        // not-found further down.
        if (resourcePathInfo != null)
            try {
                entity = repository.retrieveEntityByUrl(repReqCtxt, resourcePathInfo);
                if (OlapLoggers.DOC_REQUEST.isDebugEnabled())
                    OlapLoggers.DOC_REQUEST.debug("[docs] request doc" + " ResourcePathInfo: " + resourcePathInfo + " entity : " + (entity != null ? "found" : "not-found"));
            } catch (OlapDocsErrorException ex) {
                replyException(httpRequest, httpResponse, requestContext, ex);
                return;
            }

        // No path, the root path, or a label entity is treated like a folder: it needs a trailing
        // slash and is then served through its index.html.
        if ((resourcePathInfo == null) || (resourcePathInfo.equals("/")) || ((entity != null) && entity.isLabel())) {
            if (OlapLoggers.DOC_REQUEST.isDebugEnabled())
                OlapLoggers.DOC_REQUEST.debug("[docs] request doc" + " Redirect check for ResourcePathInfo: " + resourcePathInfo);
            // The trailing slash is checked against the container's path info, and a missing slash
            // causes a redirect, e.g. ".../docs/folder" to ".../docs/folder/".
            if ((resourcePathInfo == null) || (!httpRequest.getPathInfo().endsWith("/"))) {
                String redirect = httpResponse.encodeRedirectURL(URIUtil.addPaths(httpRequest.getRequestURI(), "/"));
                if (OlapLoggers.DOC_REQUEST.isDebugEnabled())
                    OlapLoggers.DOC_REQUEST.debug("[docs] request doc" + " Redirect ResourcePathInfo: " + resourcePathInfo + " to: " + redirect);

                httpResponse.sendRedirect(redirect);
                return;
            }

            // label like ... check for index.html
            try {
                // With the trailing slash present, "/folder/" becomes "/folder/index.html"; if
                // that lookup throws, entity keeps its earlier value and the request ends as
                // not-found unless that entity is a doc.
                String indexHtml = resourcePathInfo + "index.html";
                entity = repository.retrieveEntityByUrl(repReqCtxt, indexHtml);
            } catch (OlapDocsErrorException ignore) {
            }
        }

        // Only doc entities are streamed; a null entity or any other kind gets a not-found reply.
        if ((entity != null) && entity.isDoc()) {
            if (OlapLoggers.DOC_REQUEST.isDebugEnabled()) OlapLoggers.DOC_REQUEST.debug("[docs] request doc : " + resourcePathInfo + " replying");
            replyDocFromRepository(httpRequest, httpResponse, requestContext, entity);
            return;
        }

        if (OlapLoggers.DOC_REQUEST.isDebugEnabled()) OlapLoggers.DOC_REQUEST.debug("[docs] request doc : " + resourcePathInfo + " NOT FOUND");
        replyNotFound(httpRequest, httpResponse, requestContext, resourcePathInfo);
    }

    private void replyDocFromRepository(HttpServletRequest httpRequest, HttpServletResponse httpResponse, IcCubeServerRequestContext requestContext, OlapDocsEntity entity) throws IOException {
        try {
            OlapDocsDocFile doc = entity.getDocFile();
            // Cache busting runs before the encoding, type and headers are set and before the
            // stream is opened.
            doc.performRequireTenantCacheBusting(entity);

            InputStream in = null;
            try {
                // Encoding and MIME type come from the stored file and are set first, so a
                // configured header with the same name, applied next, replaces them.
                httpResponse.setCharacterEncoding(doc.getEncoding());
                httpResponse.setContentType(doc.getMimeType());

                // user headers
                OlapReportHeadersConfiguration appHeaders = configuration.getAppHeaders();
                List<OlapReportHeaderConfiguration> headers = appHeaders.getHeaders();
                for (OlapReportHeaderConfiguration header : headers) {
                    String name = header.getName();
                    String value = header.getValue();
                    httpResponse.setHeader(name, value);
                }

                in = doc.getInputStream();

                ServletOutputStream outputStream = httpResponse.getOutputStream();

                if (OlapLoggers.DOC_REQUEST.isDebugEnabled())
                    OlapLoggers.DOC_REQUEST.debug("[docs] request doc" + " (copy started) : " + doc.getFileName());

                // The whole file is copied and then flushed; an IOException is logged and rethrown
                // as a DOC_FILE_IO_ERROR, which the outer catch turns into an error reply.
                org.eclipse.jetty.util.IO.copy(in, outputStream);
                outputStream.flush();

                if (OlapLoggers.DOC_REQUEST.isDebugEnabled())
                    OlapLoggers.DOC_REQUEST.debug("[docs] request doc" + " (copy completed) : " + doc.getFileName());

            } catch (IOException ex) {
                OlapLoggers.DOC_REQUEST.error("[docs] request unexpected IO exception", ex);
                throw new OlapDocsErrorException(ex, OlapDocsErrorCode.DOC_FILE_IO_ERROR, doc.getFileName(), ex);
            } finally {
                // Runs on success and on failure: the stream is closed quietly even if it was
                // never opened, and the doc file is always disposed.
                IOUtils.closeQuietly(in);
                doc.dispose();
            }

        } catch (OlapDocsErrorException ex) {
            replyException(httpRequest, httpResponse, requestContext, ex);
        }
    }

    private void handleReportMF(HttpServletRequest httpRequest, HttpServletResponse httpResponse, IcCubeServerRequestContext requestContext, OlapReportHtmlInfo templateInfo)
            throws IOException, OlapRoleAuthorizationException {

        // Guards the precondition that doHandle only calls this for MF templates.
        if (!templateInfo.isMF())
            throw new RuntimeException("internal error: unexpected reporting");

        boolean help = templateInfo.isHelp();

        String requestURI = httpRequest.getRequestURI();
        String queryString = httpRequest.getQueryString();
        if (OlapLoggers.DOC_REQUEST.isDebugEnabled())
            OlapLoggers.DOC_REQUEST.debug("[docs] request report : [uri:" + requestURI + "][queryString:" + queryString + "] [help:" + help + "]");

        // check out permission
        OlapRoleApplicationPermissions perms = requestContext.getOlapEngineRequestContext().getApplicationPermissions();
        // MF report pages specifically need the dashboard reader permission, even when the
        // doc-management reader permission let the request through doHandleUnsafe.
        perms.assertReportDashboardReaderEnabled();

        OlapReportingLocation location = configuration.getLocation();
        // Only the DOCS location is handled; any other configured location fails with a runtime
        // exception rather than a reply.
        switch (location) {
            case DOCS: {
                OlapReportHtmlOriginMF factory = new OlapReportHtmlDocsOriginMF(this.configuration);
                OlapReportHtml reportHtml = factory.createHtml(requestContext, templateInfo);

                // A null page means the factory found no template to render, which is reported as
                // not-found using the container's path info.
                if (reportHtml == null) {
                    replyNotFound(httpRequest, httpResponse, requestContext, httpRequest.getPathInfo());
                    return;
                }
                replyReportTemplateMF(httpRequest, httpResponse, reportHtml);
                break;
            }
            default:
                throw new RuntimeException("internal error: unexpected reporting (MF) deployment [" + location + "]");
        }
    }

    private void replyReportTemplateMF(HttpServletRequest httpRequest, HttpServletResponse httpResponse, OlapReportHtml reportHtml) throws IOException {

        httpResponse.setCharacterEncoding("UTF-8");
        httpResponse.setContentType("text/html");

        // disable caching
        httpResponse.addHeader(HttpHeader.CACHE_CONTROL.asString(), "must-revalidate,no-cache,no-store");

        // user headers
        OlapReportHeadersConfiguration appHeaders = configuration.getAppHeaders();
        List<OlapReportHeaderConfiguration> headers = appHeaders.getHeaders();
        for (OlapReportHeaderConfiguration header : headers) {
            String name = header.getName();
            if (HttpHeader.CACHE_CONTROL.asString().equalsIgnoreCase(name)) continue;
            String value = header.getValue();
            httpResponse.setHeader(name, value);
        }

        ServletOutputStream out = httpResponse.getOutputStream();
        // The CSRF token and the two page-mode flags are passed to the template, which writes the
        // whole HTML page straight to the response stream.
        String csrfToken = getCSRFToken(httpRequest);

        boolean isMdxConsole = isMdxConsole(httpRequest);
        boolean isChat = isChat(httpRequest);

        reportHtml.createHtmlMF(out, csrfToken, isMdxConsole, isChat);
    }

    /**
     * Exact string match on the full URI, so a trailing slash or a different context path makes
     * this false, and null URIs are treated as false.
     */
    private static boolean isMdxConsole(HttpServletRequest httpRequest) {
        String requestURI = httpRequest.getRequestURI();
        return (requestURI != null) && requestURI.equals("/icCube/report/mdxConsole");
    }

    /**
     * Same exact-URI rule as isMdxConsole, applied to the chat page path.
     */
    private static boolean isChat(HttpServletRequest httpRequest) {
        String requestURI = httpRequest.getRequestURI();
        return (requestURI != null) && requestURI.equals("/icCube/report/chat");
    }

}
