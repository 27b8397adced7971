/*
 * Serves the web console's static files from the runtime's UX install directory and routes
 * requests by path info. doHandleUnsafe either forwards to index.html, redirects, replies not
 * found, or streams a file. It sends index.html through replyIndexHtml and other files through
 * replyResource, and both end in sendResource. The only state set after construction is the
 * Cache-Control field built once in init() and read by replyResource. When a CSRF token exists or
 * the livedemo property is set, index.html is copied to a temp file, rewritten, streamed and
 * deleted, and setContentType types that temp file as index.html.
 */
package rallemex.iccube.ux.processor.servlet;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.CdVFileSystemTmpReason;
import rallemex.common.fs.CdVFileSystemUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;
import rallemex.iccube.server.http.IcCubeResourceServlet;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.ux.processor.conf.UxComponentConfiguration;
import rallemex.iccube.ux.processor.conf.UxStaticComponentConfiguration;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.http.HttpField;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.PreEncodedHttpField;
import org.eclipse.jetty.util.IO;
import org.jetbrains.annotations.Nullable;

public class UxStaticServlet extends IcCubeResourceServlet {
    private static final long serialVersionUID = -719655617543201558L;

    private final UxComponentConfiguration configuration;
    private final OlapRuntime runtime;
    /**
     * Directory in which the temporary rewritten copies of index.html are created.
     */
    private final File tmpDirectory;

    /**
     * Null unless init() found a "cacheControl" init parameter. Once set, it is applied only to
     * files other than index.html, and only when the response has no Cache-Control header yet.
     */
    private @Nullable HttpField cacheControl;

    public UxStaticServlet(OlapRuntime runtime,
                           final File tmpDirectory,
                           final UxComponentConfiguration configuration,
                           @Nullable final IcCubeMimeTypesConfiguration mimeTypes) {
        // mimeTypes may be null and is handed to the base servlet unchanged.
        super(OlapLoggers.UX_REQUEST, "[UX]", mimeTypes);
        this.configuration = configuration;
        this.runtime = runtime;
        this.tmpDirectory = tmpDirectory;
    }

    /**
     * With this pattern as the mapping, path info is the part after /icCube/console, so forwards
     * to /icCube/console/index.html come back here with path info "/index.html".
     */
    public String getEntryPoint() {
        return "/icCube/console/*";
    }

    @Override
    public OlapRequestType getRequestType() {
        return OlapRequestType.UX;
    }

    @Override
    public void init() throws ServletException {
        // Base initialisation runs before the static configuration is read.
        super.init();

        // With no static configuration or no "cacheControl" parameter, cacheControl stays null and
        // no extra header is added.
        final UxStaticComponentConfiguration conf = this.configuration.getUxStaticConf();
        if (conf != null) {
            final String cc = conf.getInitParameter("cacheControl");
            if (cc != null) {
                // The header is pre-encoded once here and reused on every request.
                this.cacheControl = new PreEncodedHttpField(HttpHeader.CACHE_CONTROL, cc);
            }
        }
    }

    @Override
    protected void doHandleUnsafe(HttpServletRequest request, HttpServletResponse response, IcCubeServerRequestContext requestContext)
            throws ServletException, IOException {
        request.getServletPath();
        request.getRequestURI();
        String pathInfo = request.getPathInfo();
        if (pathInfo != null && !pathInfo.isEmpty()) {
            // A bare "/" forwards to index.html, which then takes the file-lookup branch below
            // with path info "/index.html".
            if (pathInfo.equals("/")) {
                RequestDispatcher dispatcher = request.getRequestDispatcher("/icCube/console/index.html");
                dispatcher.forward(request, response);
                return;
            }

            // If the location is just specified as /admin, then tell the dispatch mechanism to dispatch to index.html.
            if (pathInfo.startsWith("/admin")) {
                // Any path starting with "/admin" ends in this block, so "/administrator" or
                // "/admin/x.js" get not found even if such a file exists.
                if (pathInfo.equals("/admin")) {
                    RequestDispatcher dispatcher = request.getRequestDispatcher("/icCube/console/index.html");
                    dispatcher.forward(request, response);
                    return;
                } else if (pathInfo.equals("/admin/")) {
                    // The query string is kept across the redirect, for example "/admin/?a=1"
                    // becomes /icCube/console/admin?a=1.
                    final String queryString = getQueryString(request);
                    response.sendRedirect(response.encodeRedirectURL("/icCube/console/admin" + queryString));
                    return;
                } else {
                    replyNotFound(request, response, requestContext, pathInfo);
                    return;
                }
            }

            // If the location is just specified as /builder, then tell the dispatch mechanism to dispatch to index.html.
            if (pathInfo.startsWith("/builder")) {
                // Same rules as /admin: exact "/builder" forwards, "/builder/" redirects without
                // the slash, anything else is not found.
                if (pathInfo.equals("/builder")) {
                    RequestDispatcher dispatcher = request.getRequestDispatcher("/icCube/console/index.html");
                    dispatcher.forward(request, response);
                    return;
                } else if (pathInfo.equals("/builder/")) {
                    final String queryString = getQueryString(request);
                    response.sendRedirect(response.encodeRedirectURL("/icCube/console/builder" + queryString));
                    return;
                } else {
                    replyNotFound(request, response, requestContext, pathInfo);
                    return;
                }
            }

            // OK, now we know that someone is interested in a static resource in the web folder. Let's find it?
            final File rsc = getEntity(pathInfo);
            // getEntity returns null both for missing paths and for directories, so a directory
            // path falls through to the /mdx check and then not found.
            if (rsc != null) {
                // Only the exact path "/index.html" gets the no-cache header and the token or
                // livedemo rewriting; other HTML files go through replyResource.
                if ("/index.html".equals(pathInfo)) {
                    replyIndexHtml(request, response, rsc);
                } else {
                    replyResource(request, response, rsc);
                }
            } else {
                // "/mdx" is redirected only when no file of that name exists in the install
                // directory.
                if ("/mdx".equals(pathInfo)) {
                    // ignore the /mdx URI and launch an old style mdx console dialog.
                    response.sendRedirect(response.encodeRedirectURL("/icCube/report/mdxConsole"));
                } else replyNotFound(request, response, requestContext, pathInfo);
            }
        } else {
            // No path info: redirect to the console root.
            response.sendRedirect(response.encodeRedirectURL("/icCube/console/"));
        }
    }

    /**
     * Returns "?" plus the query string, or "" when it is null or blank, for example "a=1" gives
     * "?a=1".
     */
    private static String getQueryString(HttpServletRequest request) {
        final String queryString = request.getQueryString();
        if (CdStringUtils.isNotNullAndNotBlank(queryString)) {
            return '?' + queryString;
        }
        return "";
    }

    /**
     * Resolves the path against the install UX directory on every request and returns the file
     * only if it exists and is a regular file, otherwise null.
     */
    private File getEntity(String pathInfo) {
        File where = this.runtime.getInstallUxDirectory();
        File rsc = new File(where, pathInfo);
        if (rsc.exists() && rsc.isFile()) {
            return rsc;
        }
        return null;
    }

    private void replyIndexHtml(final HttpServletRequest request, final HttpServletResponse response, final File resource) throws IOException {
        // Check if we need to generate a special version of index.html
        final boolean livedemo = "true".equals(System.getProperty("ic3.livedemo"));
        // The token may be null or blank; in that case no substitution is done.
        final String csrfToken = getCSRFToken(request);

        // Added before the plain-reply branch so both the unchanged and the rewritten index.html
        // get it. The configured cacheControl field is not used here.
        response.addHeader(HttpHeader.CACHE_CONTROL.asString(), "must-revalidate,no-cache,no-store");

        // Not a special case: do not do anything, just reply the resource.
        if (!livedemo && CdStringUtils.isNullOrBlank(csrfToken)) {
            // delete=false because this is the installed file itself.
            sendResource(request, response, resource, false);
            return;
        }

        final CdVFileSystem vfs = this.runtime.getVfs();
        // setContentType recognises this temp file by the reason's fileName appearing in its path.
        final File indexHtmlFile = vfs.createTmpFile(CdVFileSystemTmpReason.SERVER_UI_INDEX_HTML, this.tmpDirectory);

        try {
            // Copy index.html to tmp file first.
            // We do not want to pollute original static formatted file.
            try (InputStream in = new FileInputStream(resource); OutputStream out = new FileOutputStream(indexHtmlFile)) {
                // The original is copied first and all later reads and writes use the copy, so the
                // installed index.html is never modified.
                IOUtils.copyLarge(in, out);
            }

            final Charset charset = StandardCharsets.UTF_8;
            // The whole page is read into memory as UTF-8.
            String indexHtmlContent = Files.readString(indexHtmlFile.toPath(), charset);

            // Check if we need to put the CSRF Token in the page.
            if (!CdStringUtils.isNullOrBlank(csrfToken)) {
                final String syncToken = "ic3-CSRF-Token (DO NOT REMOVE - USED TO GENERATE FILES)";
                // String.replace substitutes every occurrence of the marker; if the marker is
                // absent the page is unchanged.
                indexHtmlContent = indexHtmlContent.replace(syncToken, csrfToken);
            }

            // Add livedemo ip2c if required.
            if (livedemo) {
                // Every "</head>" occurrence is replaced, so the script block is inserted before
                // each one.
                indexHtmlContent = indexHtmlContent.replace("</head>",
                        "<!-- Launched -->\n"
                                + "<script>\n"
                                + "    !function(i,s,o,g,r,a,m){i.Ip2cObject=o;i[o]||(i[o]=function(){\n"
                                + "    (i[o].q=i[o].q||[]).push(arguments)});i[o].l=+new Date;r=s.createElement(g);\n"
                                + "    a=s.getElementsByTagName(g)[0];r.src='//reveal.ip2c.net/IP2C_ACCOUNT_ID.js';\n"
                                + "    a.parentNode.insertBefore(r,a)}(window,document,'ip2c','script');\n"
                                + "            \n"
                                + "    ip2c('verify', 'IP2C_ACCOUNT_ID');\n"
                                + "</script>\n"
                                + "</head>");
            }

            // The rewritten text is written back to the temp file before streaming.
            Files.writeString(indexHtmlFile.toPath(), indexHtmlContent, charset);

            // Reply the web resource.
            sendResource(request, response, indexHtmlFile, true);
        } finally {
            // sendResource already deletes the file with delete=true. This also removes it when
            // the copy, read or rewrite throws before streaming.
            CdVFileSystemUtils.deleteQuietly(indexHtmlFile);
        }
    }

    private void replyResource(final HttpServletRequest request, final HttpServletResponse response, final File resource) throws IOException {
        // Set cache-control
        if (this.cacheControl != null && !response.containsHeader(HttpHeader.CACHE_CONTROL.asString())) {
            // The pre-encoded field's name and value are set as a plain header so they apply to
            // this response only.
            response.setHeader(this.cacheControl.getName(), this.cacheControl.getValue());
        }

        // Reply the web resource.
        sendResource(request, response, resource, false);
    }

    /**
     * The content type is set before the output stream is obtained, so it is in place before any
     * body bytes are written. When delete is true, the file is removed after streaming even if the
     * copy fails.
     */
    private void sendResource(final HttpServletRequest request, final HttpServletResponse response, final File resource, final boolean delete) throws IOException {
        setContentType(response, resource);

        // Only the input stream is closed here; the servlet output stream is flushed but left open
        // for the container.
        try (InputStream in = new BufferedInputStream(new FileInputStream(resource))) {
            final ServletOutputStream outputStream = response.getOutputStream();
            IO.copy(in, outputStream);
            outputStream.flush();
        } finally {
            if (delete) {
                CdVFileSystemUtils.deleteQuietly(resource);
            }
        }
    }

    @Override
    protected void setContentType(HttpServletResponse response, String resource) {
        // The temp copy has a generated name, so its type is looked up as for "index.html"; every
        // other path is looked up by its own name.
        if (resource.contains(CdVFileSystemTmpReason.SERVER_UI_INDEX_HTML.fileName)) {
            super.setContentType(response, "index.html");
        } else {
            super.setContentType(response, resource);
        }
    }
}
