/*
 * Answers requests that no other handler matched: the bare root is redirected to the console, and
 * every other path gets a 404 page. The page comes from an HTML template in the servlet context.
 * Its $message$ placeholder is filled with either a not-found notice or, when the static missing
 * flag is set, a licensing notice. Without the template, a plain container error is sent.
 */
package rallemex.iccube.server.http;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestType;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.MimeTypes;

public class IcCube404Servlet extends IcCubeServlet
{
    /**
     * Process-wide switch read by every instance; when true, 404 pages show the licensing notice
     * instead of the requested URI.
     */
    public static boolean missing = false;

    private static final long serialVersionUID = -3000284422795807870L;
    @Override
    public OlapRequestType getRequestType()
    {
        return OlapRequestType.UNKNOWN;
    }

    @Override
    protected void doHandle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String uri = request.getRequestURI();

        // Null, blank and "/" URIs are sent to the console instead of getting a 404, so opening
        // the server root lands on a usable page.
        if (CdStringUtils.isNullOrBlank(uri) || "/".equals(uri))
        {
            response.sendRedirect(response.encodeRedirectURL("/icCube/console"));
            return;
        }
      
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        ServletContext servletContext = this.getServletContext();
        URL pageNotFound = servletContext.getResource("/icCube_errorNotFound.html");
        
        if (pageNotFound != null)
        {
            // Errors while streaming the template are only logged, so the client can receive a
            // partial page after the 404 status was already set.
            try
            {
                doReplyIcCube404unsafe(request,response, pageNotFound);
            }
            catch (URISyntaxException | IOException ex)
            {
                OlapLoggers.REQUEST.warn("page not found unexpected error", ex);
            }
        }
        else
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "We're sorry, but the page you were looking for doesn't exist.");
        }
    }
     
    private static void doReplyIcCube404unsafe(HttpServletRequest request,HttpServletResponse response, URL pageNotFound) throws IOException, URISyntaxException
    {
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        response.setHeader(HttpHeader.EXPIRES.asString(), null);
        response.setHeader(HttpHeader.LAST_MODIFIED.asString(), null);
        // Forbids clients and proxies from caching the error page.
        response.setHeader(HttpHeader.CACHE_CONTROL.asString(), "must-revalidate,no-cache,no-store");

        response.setContentType(MimeTypes.Type.TEXT_HTML_UTF_8.toString());
        
        String line1;
        String line2;
        
        if (!missing)
        {
            String uri = request.getRequestURI();
            
            line1 = "We're sorry, but the page you were looking for doesn't exist.";
            // The URI is HTML-escaped because it is echoed into the page; for example, /a<b
            // becomes /a&lt;b.
            line2 = (uri != null ? ("<br>Page : " + StringEscapeUtils.escapeHtml4(uri)) : "");
        }
        else
        {
            line1 = "You are using an unlicensed version of icCube.";
            line2 = "<br>Please <a href='https://license.example/request-license' target='_blank'>contact</a> the icCube team to obtain a valid license.";
        }
        String line;
        // The template must resolve to a file on disk, since it is opened through a File built
        // from the resource URI.
        File errorFile = new File(pageNotFound.toURI());
        Writer out = response.getWriter();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(errorFile), StandardCharsets.UTF_8)))
        {
            while ((line = in.readLine()) != null)
            {
                // Relative image references in single or double quotes are rewritten to an
                // absolute images path, so they resolve whatever the depth of the requested URI.
                line = line.replace("'images/","'/icCube/images/");
                line = line.replace("\"images/","\"/icCube/images/");
                line = line.replace("$message$",line1+line2);
                out.write(line);
                out.write("\n");
            }
            // Closing the writer completes the response body.
            out.close();
        }
    }   
}
