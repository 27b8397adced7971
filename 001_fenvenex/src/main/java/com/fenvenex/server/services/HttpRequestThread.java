package com.fenvenex.server.services;

import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.server.main.ServerThread;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.HttpConstants;
import com.fenvenex.utilities.string.StringUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Serves one request for the static web console: the file under server.document.root that the
 * path names (index.html for a folder), from the document cache when there is one.
 */
public class HttpRequestThread extends ServerThread
  {
    private boolean            isStartup = false;
    private HttpExchange       httpExchange;
    private HttpsExchange      httpsExchange;
    private ServerObjectSpace  globalContext;
    private HttpDocumentCache  docCache;
    private HttpRequestURI     uri;
    private String             method;
    private String             documentRoot;
    private boolean            isPooled = false;

    public HttpRequestThread(HttpExchange exchange, ServerObjectSpace context, HttpDocumentCache docCache)
      {
        this.globalContext = context;
        this.docCache = docCache;
        this.setup(exchange);
      }

    public HttpRequestThread(ServerObjectSpace context, HttpDocumentCache docCache)
      {
        this.globalContext = context;
        this.docCache = docCache;
        this.isPooled = true;
      }

    public void setup(HttpExchange exchange)
      {
        this.httpExchange = exchange;
        this.httpsExchange = (HttpsExchange) exchange;
        this.method = exchange.getRequestMethod();
        this.documentRoot = this.globalContext.getString("server.document.root");
        this.uri = new HttpRequestURI(exchange.getRequestURI(), this.httpsExchange, this.documentRoot);
        this.trace(this, "--> " + this.method + "\n" + this.uri);
      }

    public void setStartup()
      {
        this.isStartup = true;
      }

    @Override
    public void threadMain()
      {
        try
          {
            if (!"GET".equalsIgnoreCase(this.method) && !"HEAD".equalsIgnoreCase(this.method))
              {
                this.sendText(HttpConstants.HTTP_405_METHOD_NOT_ALLOWED, "Method not allowed");
                return;
              }
            if (!StringUtil.isValid(this.documentRoot))
              {
                this.sendText(HttpConstants.HTTP_404_NOT_FOUND, "No console is configured (server.document.root)");
                return;
              }

            String path = this.uri.getPath();
            byte[] content = null;
            if (this.docCache != null)
              {
                String key = path.substring(this.documentRoot.length());
                while (key.startsWith("/"))
                  { key = key.substring(1); }
                String cacheKey = key.endsWith("/") || key.isEmpty() ? key + "index.html" : key;
                content = this.docCache.getCache().get(cacheKey);
                if (content != null)
                  { path = cacheKey; }
              }
            if (content == null)
              {
                File file = new File(path);
                if (file.isDirectory())
                  { file = new File(file, "index.html"); }
                if (!file.isFile())
                  {
                    this.sendText(HttpConstants.HTTP_404_NOT_FOUND, "Not found");
                    return;
                  }
                content = FileUtils.fileToBytes(file);
                path = file.getPath();
              }
            this.send(HttpConstants.HTTP_200_OK, content, contentType(path));
          }
        catch (Exception x)
          {
            this.error(this, x);
            try
              { this.sendText(HttpConstants.HTTP_500_INTERNAL_SERVER_ERROR, "Internal error"); }
            catch (IOException ignored)
              {}
          }
        finally
          {
            this.httpExchange.close();
            if (this.isPooled)
              {
                this.httpExchange = null;
                this.httpsExchange = null;
                this.uri = null;
              }
          }
      }

    private void sendText(int code, String text) throws IOException
      {
        this.send(code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
      }

    private void send(int code, byte[] content, String mimeType) throws IOException
      {
        this.debug(this, "Response code: " + code);
        this.httpExchange.getResponseHeaders().set("Content-Type", mimeType);
        boolean head = "HEAD".equalsIgnoreCase(this.method);
        this.httpExchange.sendResponseHeaders(code, head ? -1 : content.length);
        if (!head)
          {
            OutputStream out = this.httpExchange.getResponseBody();
            out.write(content);
            out.flush();
          }
      }

    static String contentType(String path)
      {
        String name = path.toLowerCase(Locale.ROOT);
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html; charset=utf-8";
        if (name.endsWith(".css")) return "text/css; charset=utf-8";
        if (name.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".svg")) return "image/svg+xml";
        if (name.endsWith(".ico")) return "image/x-icon";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
      }

    @Override
    protected void threadStop()
      {
        this.debug(this, " Thread " + this.toString() + " Stopped");
      }

    @Override
    public String toString()
      {
        return this.getClass().getSimpleName();
      }
  }
