/*
 * Serves help files over HTTP. Each request path is resolved against one of two roots: the
 * runtime's install help directory, or the docs repository's ic3-reporting/app folder for
 * dashboard documentation. A resolved file that lies outside its root, or is not an existing
 * regular file, is answered as not found. The index page is sent with no-cache headers plus the
 * configured app headers; any other file gets all configured app headers. Both are then streamed
 * by sendResource.
 */
package rallemex.iccube.gwt.server.reporting.component;

import rallemex.common.fs.CdVFileSystemUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeMimeTypesConfiguration;
import rallemex.iccube.server.http.IcCubeResourceServlet;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.util.IO;
import org.jetbrains.annotations.Nullable;

public class OlapHelpServlet extends IcCubeResourceServlet {

    private static final long serialVersionUID = -719655617543201558L;
    private final OlapReportingComponentConfiguration configuration;

    /**
     * Root for general help content.
     */
    private final File helpPathS;
    /**
     * Root for dashboard docs under the docs repository; chosen by isDashboardsContent.
     */
    private final File helpPathD;

    public OlapHelpServlet( final OlapRuntime runtime, final File tmpDirectory, final File docsRepository, final OlapReportingComponentConfiguration configuration, @Nullable final IcCubeMimeTypesConfiguration mimeTypes ) {
        super( OlapLoggers.UX_REQUEST, "[help]", mimeTypes );
        this.configuration = configuration;

        helpPathS = runtime.getInstallHelpDirectory();
        helpPathD = new File( docsRepository, "ic3-reporting/app" );
    }

    public String getEntryPoint() {
        return "/icCube/help/*";
    }

    @Override
    public OlapRequestType getRequestType() {
        return OlapRequestType.HELP;
    }

    @Override
    protected void doHandleUnsafe( final HttpServletRequest request, final HttpServletResponse response, final IcCubeServerRequestContext requestContext ) throws ServletException, IOException {
        @SuppressWarnings( "unused" )
        String servletPath = request.getServletPath();

        @SuppressWarnings( "unused" )
        String requestURI = request.getRequestURI();

        String pathInfo = request.getPathInfo();
        // A request with no path after the servlet mapping is forwarded, not redirected, to the
        // index page. The client URL stays unchanged.
        if ( pathInfo == null || pathInfo.isEmpty() ) {
            RequestDispatcher dispatcher = request.getRequestDispatcher( "/icCube/help/index.html" );
            dispatcher.forward( request, response );
        } else if ( pathInfo.equals( "/" ) ) {
            // A bare trailing slash redirects to the form without it, which then takes the
            // empty-path forward above.
            response.sendRedirect( response.encodeRedirectURL( "/icCube/help" ) );
        } else {
            File rsc = getEntity( pathInfo );
            if ( rsc != null ) {
                // Only the exact path /index.html gets the no-cache treatment; e.g.
                // /sub/index.html is served as an ordinary resource.
                if( "/index.html".equals( pathInfo ) ) {
                    replyIndexHtml( request, response, rsc );
                } else {
                    replyResource( request, response, rsc );
                }
            } else {
                replyNotFound( request, response, requestContext, pathInfo );
            }
        }
    }

    private File getEntity( final String pathInfo ){
        // Example: /doc/dashboards/a.html goes to helpPathD, while /img/dashboards/a.png goes to
        // helpPathS because it lacks the /doc prefix.
        File base = !isDashboardsContent( pathInfo ) ? helpPathS : helpPathD;
        File rsc = new File( base, pathInfo );
        // The containment check runs before the existence check. A path such as /../x that
        // resolves outside the root is therefore not found, even if that file exists.
        if ( !isWithin( base, rsc ) ) {
            return null;
        }
        if ( rsc.exists() && rsc.isFile() ) {
            return rsc;
        }
        return null;
    }

    private static boolean isWithin( final File base, final File file ) {
        try {
            // Normalizing removes . and .. segments before comparing. Path.startsWith compares
            // whole name components, so a root /h/app does not contain /h/application/x.
            Path basePath = base.toPath().toAbsolutePath().normalize();
            Path filePath = file.toPath().toAbsolutePath().normalize();
            return filePath.startsWith( basePath );
        } catch ( InvalidPathException ex ) {
            return false;
        }
    }

    private boolean isDashboardsContent( final String path ) {
        // The prefix test also matches names such as /docs/..., as long as one of the three
        // markers appears somewhere in the path.
        if ( path.startsWith( "/doc" ) ) {
            return path.contains( "toc-dashboards.json5" ) || path.contains( "ic3.docs.d.json" ) || path.contains( "/dashboards/" );
        } else {
            return false;
        }
    }

    private void replyIndexHtml( final HttpServletRequest request, final HttpServletResponse response, final File resource ) throws IOException {
        // Set before the configured headers. Those use setHeader, which would replace this value,
        // so a configured Cache-Control is skipped below.
        response.addHeader( HttpHeader.CACHE_CONTROL.asString(), "must-revalidate,no-cache,no-store" );

        OlapReportHeadersConfiguration appHeaders = configuration.getAppHeaders();
        List<OlapReportHeaderConfiguration> headers = appHeaders.getHeaders();
        for( OlapReportHeaderConfiguration header : headers ) {
            String name = header.getName();
            if ( HttpHeader.CACHE_CONTROL.asString().equalsIgnoreCase( name ) ) {
                // the index page keeps its own cache control
            } else {
                String value = header.getValue();
                response.setHeader( name, value );
            }
        }
        sendResource( request, response, resource, false );
    }

    private void replyResource( final HttpServletRequest request, final HttpServletResponse response, final File resource ) throws IOException {
        OlapReportHeadersConfiguration appHeaders = configuration.getAppHeaders();
        List<OlapReportHeaderConfiguration> headers = appHeaders.getHeaders();
        // setHeader replaces earlier values, so when two configured headers share a name the later
        // one wins. Here a configured Cache-Control is applied as is.
        for( OlapReportHeaderConfiguration header : headers ) {
            String name = header.getName();
            String value = header.getValue();
            response.setHeader( name, value );
        }
        sendResource( request, response, resource, false );
    }

    /**
     * The content type is set from the file before any bytes are written. The input stream is
     * closed by try-with-resources, and the response stream is flushed but left open.
     */
    private void sendResource( final HttpServletRequest request, final HttpServletResponse response, final File resource, boolean delete ) throws IOException {
        setContentType( response, resource );
        try ( InputStream in = new BufferedInputStream( new FileInputStream( resource ) ) ) {
            ServletOutputStream out = response.getOutputStream();
            IO.copy( in, out );
            out.flush();
        } finally {
            // Deletion runs in finally, so it happens even when copying fails. Both callers pass
            // false.
            if( delete ) {
                CdVFileSystemUtils.deleteQuietly( resource );
            }
        }
    }

}
