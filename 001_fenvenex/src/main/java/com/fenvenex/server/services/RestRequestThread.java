/*
 * Serves one HTTPS REST request per run of threadMain. The request's URI, headers, method and
 * STFW_ASYNC flag are parsed when an exchange is bound, either by the one-shot constructor or, for
 * pooled instances, by setup. threadMain first names the caller from a NONCE or AUTHORIZATION
 * header for tracing. It then answers CORS preflights directly, reads or defers the body by
 * content type, checks the nonce against the client address, routes by the URI's object class to
 * an endpoint object, and writes its result as JSON, HTML or a mime file. Each instance registers
 * with the shared shutdown object and deregisters in threadMain's finally block.
 */
package com.fenvenex.server.services;

import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.endpoints.About;
import com.fenvenex.server.endpoints.Authenticate;
import com.fenvenex.server.endpoints.CheckNonce;
import com.fenvenex.server.endpoints.Database;
import com.fenvenex.server.endpoints.History;
import com.fenvenex.server.endpoints.Runs;
import com.fenvenex.server.endpoints.Server;
import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.server.main.ServerShutdown;
import com.fenvenex.server.main.ServerThread;
import com.fenvenex.server.main.ServerUser;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.HttpConstants;
import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.BoolUtil;
import com.fenvenex.utilities.string.StringUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds per-request state in instance fields, so a pooled instance serves one exchange at a time:
 * isBusy reports true from setup until closeFromPool runs at the end of threadMain.
 */
public class RestRequestThread extends ServerThread
  {
    /**
     * When set, AUTHORIZATION headers are ignored both for naming the caller and for routing, and
     * the authenticate endpoint cannot be reached.
     */
    private boolean                     isStartup     = false;
    /**
     * Same object as httpExchange, cast to HttpsExchange; the cast throws ClassCastException if a
     * plain HTTP exchange is passed in.
     */
    private HttpsExchange               httpsExchange;
    private HttpExchange                httpExchange;

    /**
     * Supplies the shutdown object under the key "server.shutdowner" and is handed to every
     * endpoint; request routing only runs when this is non-null.
     */
    private ServerObjectSpace           globalContext;
    
    /**
     * Set only for JSON content types, where the whole request body is read into memory before
     * routing.
     */
    private byte[]                      body;
    /**
     * Set for content types that are neither JSON nor form-encoded, leaving the body unread so the
     * endpoint can consume it; JSON requests set this to null.
     */
    private InputStream                 bodyStream;
    private String                      method;
    /**
     * Its object class selects the endpoint, and for form posts it also supplies the decoded form
     * fields through getPostContent.
     */
    private RestRequestURI              uri;
    private RequestHeaders              headers;
    /**
     * Maps nonces to user names, checks that a nonce exists, validates it against the client
     * address, and is given to each endpoint's constructor.
     */
    private NonceHandler                nonceHandler;
    /**
     * Registered with in both constructors and deregistered in the finally block of threadMain.
     */
    private ServerShutdown               shutdowner;
    
    private HashMap<String, String>     cachedColumns;
    private HashMap<String, String>     cachedJScript;
    private HashMap<String, ArrayList<String>> childServices; 

    /**
     * Parsed from the STFW_ASYNC header with a default of false. When true, endpoints still run
     * but the routing block writes no response.
     */
    private boolean                     isAsync       = false;
    
    /**
     * Set only by the pooled constructor; it makes threadMain call closeFromPool on exit so the
     * instance can take another exchange.
     */
    private boolean                     isPooled      = false;
    /**
     * True between setup and closeFromPool; not used by the one-shot constructor.
     */
    private Boolean                     isBusy        = false;

    /**
     * Binds the exchange at once, so the instance serves exactly this request; isPooled stays
     * false and no cleanup for reuse happens after threadMain.
     */
    public RestRequestThread(HttpExchange exchange, ServerObjectSpace context, NonceHandler nonceHandler)
      {
        this.httpExchange = exchange;
        this.httpsExchange = (HttpsExchange) this.httpExchange;
        this.globalContext = context;
        this.nonceHandler  = nonceHandler;
        // The context is expected to hold a ServerShutdown under this key; a missing entry makes
        // the next call throw NullPointerException.
        this.shutdowner    = (ServerShutdown) this.globalContext.get("server.shutdowner");
        this.shutdowner.addThread(this);
        
        this.httpsExchange.getHttpContext();
        
        this.httpsExchange.getRemoteAddress();
        
        // The exchange is passed along with the URI, and form fields are later read through this
        // object via getPostContent.
        this.uri = new RestRequestURI(this.httpsExchange.getRequestURI(), this.httpsExchange);
        
        
        this.method = this.httpsExchange.getRequestMethod();
        
        // The method is passed along with the raw headers; the resulting isCORS flag later decides
        // whether the request is treated as a preflight.
        this.headers = new RequestHeaders(this.httpsExchange.getRequestHeaders(), this.method);
        
        this.trace(this, "--> "+this.method+"\n"+this.uri);
        
        this.trace(this, this.uri);
        
        this.trace(this, this.headers);
        
        
        // Any value the boolean helper reads as true turns off writing of the normal response in
        // threadMain.
        this.isAsync = BoolUtil.interpretBoolean(this.headers.getOne("STFW_ASYNC"), false);    
      }
    
    /**
     * Must be called before threadMain runs to take effect, since the flag is only read during
     * request handling.
     */
    public void setStartup()
      {
        this.isStartup = true;
      }
    
    /**
     * Pooled constructor: no exchange is bound yet. setup must run before threadMain, which reads
     * the headers, the URI and the exchange.
     */
    public RestRequestThread(ServerObjectSpace context, NonceHandler nonceHandler)
      {
        this.globalContext = context;
        this.nonceHandler  = nonceHandler;
        this.shutdowner    = (ServerShutdown) this.globalContext.get("server.shutdowner");
        this.shutdowner.addThread(this);
        this.isPooled      = true;
      }
    //******************************************************************
    public void setup(HttpExchange httpsExchange)
      {
        // Marked busy before the fields are filled, so a pool that checks isBusy will not hand
        // this instance a second exchange while it is being set up.
        this.setBusy(true);
        
        // The parameter is stored as the plain exchange and then cast, so it has to be an
        // HttpsExchange, as in the other constructor.
        this.httpExchange = httpsExchange;
        this.httpsExchange = (HttpsExchange) this.httpExchange;
        
        this.httpsExchange.getHttpContext();
        
        this.httpsExchange.getRemoteAddress();
        
        this.uri = new RestRequestURI(this.httpsExchange.getRequestURI(), this.httpsExchange);
        
        this.method = this.httpsExchange.getRequestMethod();
        
        this.headers = new RequestHeaders(this.httpsExchange.getRequestHeaders(), this.method);
        
        this.trace(this, "--> "+this.method+"\n"+this.uri);
        
        this.trace(this, this.uri);
        
        this.trace(this, this.headers);
        
        // Recomputed for each exchange, so a pooled instance does not keep the async flag of the
        // previous request.
        this.isAsync = BoolUtil.interpretBoolean(this.headers.getOne("STFW_ASYNC"), false);    
      }
  
    /**
     * Drops the exchange, URI, method and headers and then clears the busy flag; setup must be
     * called again before the next threadMain.
     */
    public void closeFromPool()
      {
        this.httpExchange = null;
        this.httpsExchange = null;
        this.uri = null;
        this.method = null;
        this.headers = null;
        this.setBusy(false);
      }
    
    /**
     * Changes the flag that isBusy reads; setup sets it to true and closeFromPool sets it back to
     * false.
     */
    private void setBusy(boolean isBusy)
      {
        synchronized(this.isBusy)
          { this.isBusy = isBusy; }
      }
    
    public boolean isBusy()
      { return this.isBusy; }
    
    //******************************************************************
    private String makeResponse(String tag, String payload)
      {
        // Wraps the payload in a one-key JSON object with its bytes base64-encoded in the platform
        // default charset. For example, tag "result" and payload "ok" give {"result":"b2s="}.
        return("{\""+tag+"\":\""+Base64Util.encode64(payload.getBytes())+"\"}");
      }
    //******************************************************************
    private String makeExceptionResponse(String payload)
      {
        // The raw message is traced before encoding, so logs show readable text while clients
        // receive {"exception":"<base64>"} and must decode it.
        this.trace(this, payload);
        
        return("{\"exception\":\""+Base64Util.encode64(payload)+"\"}");
      }
    //******************************************************************
    private void sendResponse(int code, String payload ) throws IOException
      {
        OutputStream out = null;
        // The JSON writer. It logs at error level for status 300 and above and at trace level
        // otherwise, then sets headers, the length, and the body.
        this.debug(this, "Response code: "+code);
        
        if (code >= 300)
          { this.error(this, payload); }
        else
          { this.trace(this, payload); }
        
        
        // set replaces any earlier value. The CORS block below uses add, which appends, so some
        // header names go out with more than one value.
        this.httpExchange.getResponseHeaders().set("Access-Control-Allow-Origin","*");
        this.httpExchange.getResponseHeaders().set("Content-Type", "application/json");
        
        // Preflight requests get the allowed methods and headers that browsers check before
        // sending the real cross-origin request.
        if (this.headers.isCORS)
          {
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Methods","GET, POST, DELETE, PUT, COPY, OPTION, OPTIONS, LINK");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Headers","Content-Type, Authorization, Nonce, STFW_SAML_SPN, STFW_SAML_FORWARD");
            this.httpExchange.getResponseHeaders().add("Allow","GET,PUT,POST,COPY,DELETE,OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Methods", "GET,PUT,POST,COPY,DELETE,OPTIONS, LINK");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Headers", "Content-Type");
            this.httpExchange.getResponseHeaders().add("Access-Control-Request-Methods","GET,PUT,POST,COPY,DELETE,OPTIONS, LINK");
            this.httpExchange.getResponseHeaders().add("Access-Control-Request-Headers", "Content-Type");
          }
        
        // The declared length must equal the bytes written below, so both use the same isValid
        // test and the same fallback text.
        if (StringUtil.isValid(payload))
          { this.httpExchange.sendResponseHeaders(code, payload.getBytes().length); }
        else
          { this.httpExchange.sendResponseHeaders(code, "Unkown Message Returned".getBytes().length); }

        // HttpExchange only allows the body stream to be written after sendResponseHeaders, which
        // is why the headers are sent first.
        out = this.httpExchange.getResponseBody();
        try
          {
            out.write((StringUtil.isValid(payload) ? payload.getBytes() : "Unkown Message Returned".getBytes()));
            out.flush();
            out.close();
          }
        catch (Exception x)
          {}
      }
    
    //******************************************************************
    private void sendHtmlResponse(int code, String payload ) throws IOException
      {
        OutputStream out = null;
        // Used for form posts. It follows the same header steps as sendResponse but with
        // text/html, and it closes the whole exchange instead of only the body stream.
        this.debug(this, "Response code: "+code);
        
        if (code >= 300)
          { this.error(this, payload); }
        else
          { this.trace(this, payload); }
        
        
        this.httpExchange.getResponseHeaders().set("Access-Control-Allow-Origin","*");
        this.httpExchange.getResponseHeaders().set("Content-Type", "text/html");
        
        if (this.headers.isCORS)
          {
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Methods","GET, POST, DELETE, PUT, COPY, OPTION, OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Headers","Content-Type, Authorization, Nonce, STFW_SAML_SPN, STFW_SAML_FORWARD");
            this.httpExchange.getResponseHeaders().add("Allow","GET,PUT,POST,COPY,DELETE,OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Methods", "GET,PUT,POST,COPY,DELETE,OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Headers", "Content-Type");
            this.httpExchange.getResponseHeaders().add("Access-Control-Request-Methods","GET,PUT,POST,COPY,DELETE,OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Request-Headers", "Content-Type");
          }
        
        this.httpExchange.sendResponseHeaders(code, payload.getBytes().length);
        this.httpExchange.getResponseBody().write(payload.getBytes(StandardCharsets.UTF_8));
        this.httpExchange.close();
      }
    
    
    //******************************************************************
    private void sendMimeResponse(int responseCode, byte[] content, String mimeType) throws IOException
      {
        OutputStream responseBody = null;
        // Writes an in-memory byte array with the given mime type; the declared length is the
        // array length, so the client knows where the body ends.
        this.debug(this, "Response code: "+responseCode);
        
        if (responseCode >= 300)
          { this.error(this, content); }
        
        
        this.httpExchange.getResponseHeaders().set("Access-Control-Allow-Origin","*");
        this.httpExchange.getResponseHeaders().set("Content-Type", mimeType);
        
        if (this.headers.isCORS)
          {
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Methods","GET, POST, DELETE, PUT, OPTION, OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Headers","Content-Type, Authorization, Nonce, STFW_SAML_SPN, STFW_SAML_FORWARD");
            this.httpExchange.getResponseHeaders().add("Allow","GET,PUT,POST,DELETE,OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Methods", "GET,PUT,POST,DELETE,OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Headers", "Content-Type");
            this.httpExchange.getResponseHeaders().add("Access-Control-Request-Methods","GET,PUT,POST,DELETE,OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Request-Headers", "Content-Type");
          }
        
        if (content != null)
          { this.httpExchange.sendResponseHeaders(responseCode, content.length); }
        else
          { this.httpExchange.sendResponseHeaders(responseCode, "Unkown Message Returned".getBytes().length); }

        responseBody = this.httpExchange.getResponseBody();
        responseBody.write(content);
        responseBody.flush();
        responseBody.close();
        
      }
    
    //******************************************************************
    private void sendMimeResponse(int responseCode, File inputFile, String mimeType, boolean cleanMimeFile) throws IOException
      {
        OutputStream responseBody = null;
        // Streams a file as the body. The declared length is the file's size on disk, and the
        // content type falls back to text/plain when the mime type is not valid.
        this.debug(this, "Response code: "+responseCode);
        
        if (responseCode >= 300)
          { this.error(this, responseCode); }
        
        this.httpExchange.getResponseHeaders().set("Access-Control-Allow-Origin","*");
        
        if (StringUtil.isValid(mimeType))
          { this.httpExchange.getResponseHeaders().set("Content-Type", mimeType); }
        else
          {this.httpExchange.getResponseHeaders().set("Content-Type", "text/plain"); }
        
        if (this.headers.isCORS)
          {
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Methods","GET, POST, DELETE, PUT, OPTION, OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Headers","Content-Type, Authorization, Nonce, STFW_SAML_SPN, STFW_SAML_FORWARD");
            this.httpExchange.getResponseHeaders().add("Allow","GET,PUT,POST,DELETE,OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Methods", "GET,PUT,POST,DELETE,OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Allow-Headers", "Content-Type");
            this.httpExchange.getResponseHeaders().add("Access-Control-Request-Methods","GET,PUT,POST,DELETE,OPTIONS");
            this.httpExchange.getResponseHeaders().add("Access-Control-Request-Headers", "Content-Type");
            this.httpExchange.getResponseHeaders().add("Access-Control-Request-Headers", "Content-Type, STFW_SAML_SPN, STFW_SAML_FORWARD");
          }
        
        // File.length() gives the exact byte count that fileToStream will copy, provided the file
        // does not change in between.
        if (inputFile != null)
          { this.httpExchange.sendResponseHeaders(responseCode, inputFile.length()); }
        else
          { this.httpExchange.sendResponseHeaders(responseCode, "Unkown Message Returned".getBytes().length); }

        responseBody = this.httpExchange.getResponseBody();
        FileUtils.fileToStream(inputFile, responseBody);
        responseBody.flush();
        responseBody.close();
        
        // Temporary files made by an endpoint are deleted only after the body stream has been
        // flushed and closed.
        if (cleanMimeFile == true)
          { FileUtils.delete(inputFile); }
        
      }
    
    //******************************************************************
    //
    //Read the body data using a stream
    //
    private byte[] readBody() throws IOException
      {
        // Reads the request stream to its end, so the stream cannot be handed to an endpoint
        // afterwards; that is why threadMain nulls bodyStream for JSON.
        InputStream fromClient = this.httpsExchange.getRequestBody();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        int nRead;
        byte[] data = new byte[4048];
    
        byte[] input = null;
    
        // Copies chunks of up to 4048 bytes until read returns -1. A 10,000-byte body might arrive
        // as 4048, 4048 and 1904; an empty body gives a zero-length array.
        while ((nRead = fromClient.read(data, 0, data.length)) != -1)
          {
            baos.write(data, 0, nRead);
          }
        baos.flush();
        
        input = baos.toByteArray();
        
        this.debug(this, "======> "+input.length+" were read");
        
        return(input);
      }
    //******************************************************************
    private void parseBody()
      {
      }
    //******************************************************************
    @Override
    public void threadMain()
      {
        // The outer try and catch send a 500 with the raw message for anything that escapes the
        // inner handlers, and the finally block always runs the pool and shutdown cleanup.
        try
          {
            this.trace(this, "  Start Heap Size  = "+Thread.currentThread().getStackTrace().length);
            byte[] responseBinary = null;
            File inputFile = null;
            boolean cleanMimeFile =  false;
            // Used only on the binary path; an endpoint that returns a file replaces it with its
            // own mime type.
            String mimeType = "application/json";
            // Chooses between the text writers and the mime writers when the response is sent.
            boolean responseIsBinary = false;
            // Form posts get an HTML response instead of JSON.
            boolean isForm = false;
            
            HashMap<String, String> formData = null;
            
            Nonce nonce = null;
            
            boolean isPublic = false;
            
            // Serves only the request trace line; access decisions are made again later from the
            // same headers.
            String user = "";
            
            //
            // Resolve the requesting user from the NONCE or AUTHORIZATION header for tracing.
            //
            if (this.headers.containsKey("NONCE") == true)
              {
                ArrayList<String> nonces = this.headers.getValue("NONCE");
                if (nonces.size() > 0)
                  {
                    // Every NONCE value is resolved in turn, so with several values the last one
                    // sets the traced user.
                    for (String inbound : nonces)
                      {
                        // A value starting with PUBLIC marks the caller as PUBLIC; the base64
                        // remainder is decoded only to log the host name.
                        if (inbound.startsWith("PUBLIC") == true)
                          {
                            isPublic = true;
                            user = "PUBLIC";
                            String host = Base64Util.decode64(inbound.replace("PUBLIC", ""));
                            this.debug(this, "trusted host attempt ["+host+"]");
                          }
                        else
                          { user = this.nonceHandler.getUserForNonce(inbound); }
                      }
                  }
              }
            else
              {
                // AUTHORIZATION is consulted only when there is no NONCE header at all, and never
                // in startup mode.
                if ((headers.containsKey("AUTHORIZATION") == true) && (this.isStartup == false))
                  {
                    ArrayList<String> authorization = this.headers.getValue("AUTHORIZATION");
                    if (authorization.size() > 0)
                      {
                        for (String inbound : authorization)
                          {
                            if (inbound.startsWith("Bearer") == true)
                              {
                                // A Bearer token is looked up exactly like a nonce, once the
                                // prefix and surrounding spaces are removed.
                                String bearer = inbound.replace("Bearer ","").trim();
                                user = this.nonceHandler.getUserForNonce(bearer);
                              }
                            else if (inbound.startsWith("PUBLIC") == true)
                              {
                                isPublic = true;
                                user = "PUBLIC";
                                String host = Base64Util.decode64(inbound.replace("PUBLIC", ""));
                                this.debug(this, "trusted host attempt ["+host+"]");
                              }
                          }
                      }
                  }
              }
            
            this.trace(this, "------------------------------------------------------------------------------------");
            // Summary line: method, object class, resolved user, query (if any) and remote
            // address.
            this.trace(this, "--> "+this.method+" : "+this.uri.getObjectClass()+"  "+user+"  "+(StringUtil.isValid(this.uri.getQuery()) ? this.uri.getQuery() : "")+"  "+this.httpExchange.getRemoteAddress().toString());
                
            this.debug(this, "--> "+this.uri);
            this.trace(this, "Client ip is: "+ this.httpsExchange.getRemoteAddress().getAddress().getHostAddress());
            
            // Any Exception from here on leads to a best-effort 500 JSON error and an explicit
            // close of the exchange.
            try
              {
                //reply to CORS and don't bother with the session
                if (this.headers.isCORS)
                  {
                    this.trace(this, "This is a resource access request");
                    // Preflights are answered with 200 before any body reading or nonce check, so
                    // they need no credentials.
                    this.sendResponse(HttpConstants.HTTP_200_OK, "CORS REQUEST");
                  }
                else
                  {
                    //
                    // JSON bodies are read up front, form posts are parsed from the URI,
                    // anything else is handed over as the raw stream.
                    //
                    String testEncoding = null;
                    // The headers map returns a List, and its toString form is bracketed. A single
                    // "application/json" header becomes "[application/json]", which is why the
                    // comparisons below include brackets. Key lookup ignores case.
                    if (this.httpsExchange.getRequestHeaders().get("Content-type") != null)
                      { testEncoding = this.httpsExchange.getRequestHeaders().get("Content-type").toString(); }
                    
                    // Only these two exact forms, with case ignored, count as JSON. Any other
                    // parameter spelling, or several Content-type values, falls through to the
                    // raw-stream branch.
                    if (("[application/json]".equalsIgnoreCase(testEncoding) == true ||
                         "[application/json; charset=utf-8]".equalsIgnoreCase(testEncoding) == true))
                      {
                        // The stream is fully consumed here, so the stream field is cleared below
                        // and endpoints get only the byte array.
                        this.body = this.readBody();
                        this.trace(this, "body read");
                        String input = new String(this.body);
                        this.bodyStream = null;//null it out as we may not use it
                      }
                    else if ("[application/x-www-form-urlencoded]".equalsIgnoreCase(testEncoding) == true)
                      {
                        isForm = true;
                        // Form fields come from the URI object, and the body fields are left
                        // unchanged on this path.
                        formData = this.uri.getPostContent();
                        if (formData != null)
                          {
                            for (String key : formData.keySet())
                              {
                                this.trace(this, key+" = "+formData.get(key));
                              }
                          }
                      }
                    else
                      {
                        this.body = null;
                        // Left unread so the endpoint can stream large or binary uploads itself.
                        this.bodyStream = this.httpsExchange.getRequestBody();//we will need this stream,
                      }
                   
                    // Stays null unless a nonce is validated, so the authenticate endpoint always
                    // gets a null requestor.
                    ServerUser userBean = null;
                    
                    if (this.globalContext != null)
                      {
        
                        try
                          {
                            // The defaults stand only if no branch below sets them; every branch
                            // does, and an empty payload goes through sendResponse's isValid
                            // fallback.
                            int rc = HttpConstants.HTTP_400_BAD_REQUEST;
                            String responsePayload = "";
                            
                            // The version query needs no credentials and returns a fixed JSON text
                            // that is not base64-wrapped.
                            if (this.uri.getObjectClass().equalsIgnoreCase("version") && "GET".equalsIgnoreCase(this.method))
                              {
                                rc = HttpConstants.HTTP_200_OK;
                                responsePayload = "{\"product\":\"FenveNex Remote Adapter\",\"version\":\"1.5.5\"}";
                              }
                            else if (this.uri.getObjectClass().equalsIgnoreCase("authenticate") && (this.isStartup == false))
                              {
                                // Reachable without a nonce, outside startup mode, so clients can
                                // obtain one. Its result is always sent as text; the binary flags
                                // are not read for this endpoint.
                                this.trace(this, "authenticate");
                                absRestEndpoint endpoint = null;
                                endpoint = new Authenticate(this.nonceHandler);
                                endpoint.setGlobalContext(this.globalContext);
                                endpoint.setRequest(this.httpsExchange);
                                endpoint.setBody(this.body);
                                endpoint.setBodyStream(this.bodyStream);
                                endpoint.setHeaders(this.headers); 
                                endpoint.setUri(this.uri);
                                endpoint.setRequestor(userBean);
                                        
                                // execute returns the HTTP status to send, and the payload is read
                                // from the endpoint afterwards.
                                rc = endpoint.execute(this.method);
                                responsePayload = endpoint.getResponsePayload();
                              }
                            else if (this.headers.containsKey("NONCE") == true || (this.headers.containsKey("AUTHORIZATION") == true && (this.isStartup == false)))
                              {
                                // Any Exception or Throwable from validation or from an endpoint
                                // becomes a 500 with a wrapped message, which is then sent by the
                                // normal response path below.
                                try
                                  {
                                    this.trace(this, "NONCE");
                                    ArrayList<String> nonces = this.headers.getValue("NONCE");
                                    
                                    // NONCE values take precedence, and AUTHORIZATION values are
                                    // used only when NONCE gives none.
                                    if (nonces == null || nonces.size() == 0)
                                      {
                                        nonces = this.headers.getValue("AUTHORIZATION");
                                      }
                                    
                                    if (nonces.size() > 0)
                                      {
                                        // Values are tried in order. An unknown nonce stops the
                                        // loop with 405, a failed validation stops it with 401,
                                        // and the first valid one with a known endpoint dispatches
                                        // and stops.
                                        for (String inbound : nonces)
                                          {
                                            // Strips the Bearer prefix so AUTHORIZATION tokens and
                                            // NONCE values go through the same lookups.
                                            if (inbound.startsWith("Bearer") == true)
                                              { inbound = inbound.replace("Bearer", "").trim(); }
                                            
                                            if (this.nonceHandler.nonceExists(inbound) == false)
                                              {
                                                rc = HttpConstants.HTTP_405_METHOD_NOT_ALLOWED;
                                                responsePayload = this.makeExceptionResponse("Your session timed out.");
                                                break;
                                              }
                                            
                                              // Validation is given the client's IP address and
                                              // yields null when the nonce is not accepted for it,
                                              // for example after it has expired.
                                              nonce = this.nonceHandler.validateNonce(inbound, this.httpsExchange.getRemoteAddress().getAddress());
                                              
                                            if (nonce == null)
                                              {
                                                rc = HttpConstants.HTTP_401_UNAUTHORIZED;
                                                responsePayload = this.makeExceptionResponse("Expired Nonce");
                                                break;
                                              }
                                            
                                            userBean = nonce.getUserBean();
                                            
                                            {//EndpointRouter
                                              // The object class is compared without case, so
                                              // "RUNS" and "runs" both pick Runs. The names are
                                              // distinct, so at most one of these checks matches.
                                              absRestEndpoint endpoint = null;
                                              
                                              if (this.uri.getObjectClass().equalsIgnoreCase("About"))
                                                { endpoint = new About(this.nonceHandler); }
                                              if (this.uri.getObjectClass().equalsIgnoreCase("Database"))
                                                { endpoint = new Database(this.nonceHandler); }
                                              if (this.uri.getObjectClass().equalsIgnoreCase("Server"))
                                                { endpoint = new Server(this.nonceHandler); }
                                              if (this.uri.getObjectClass().equalsIgnoreCase("History"))
                                                { endpoint = new History(this.nonceHandler); }
                                              if (this.uri.getObjectClass().equalsIgnoreCase("Runs"))
                                                { endpoint = new Runs(this.nonceHandler); }
                                              if (this.uri.getObjectClass().equalsIgnoreCase("CheckNonce"))
                                                { endpoint = new CheckNonce(this.nonceHandler); }
                                              
                                              if (endpoint != null)
                                                {
                                                  this.trace(this, "Calling endpoint ["+endpoint.endpointName+"]["+this.method+"] {"+endpoint.endpointDescription+"}");
                                                  
                                                  // Every input must be set before execute, which
                                                  // reads them; unlike authenticate, this path also
                                                  // passes the validated nonce.
                                                  endpoint.setGlobalContext(this.globalContext);
                                                  endpoint.setRequest(this.httpsExchange);
                                                  endpoint.setBody(this.body);
                                                  endpoint.setBodyStream(this.bodyStream);
                                                  endpoint.setHeaders(this.headers); 
                                                  endpoint.setUri(this.uri);
                                                  endpoint.setRequestor(userBean);
                                                  endpoint.setNonce(nonce);
                                                  
                                                  rc = endpoint.execute(this.method);
                                                  // Binary endpoints hand back a file, its mime type
                                                  // and a delete-after-send flag; text endpoints hand
                                                  // back a payload string.
                                                  responseIsBinary = endpoint.isResponseIsBinary();
                                                  if (responseIsBinary == true)
                                                    {
                                                      inputFile =  endpoint.getResponseFile();
                                                      mimeType = endpoint.getReponseMimeType();
                                                      cleanMimeFile = endpoint.getCleanMimeFile();
                                                    }
                                                  else
                                                    { responsePayload = endpoint.getResponsePayload(); }
                                                  
                                                  // Ends the loop after the first dispatch, so any
                                                  // later header values are neither validated nor
                                                  // executed.
                                                  break;
                                                }
                                              else
                                                {
                                                  // Without a break, a following header value is
                                                  // checked and routed again, and the last value's
                                                  // outcome is the one sent.
                                                  this.trace(this, "endpoint null, nothing to do.");
                                                  rc = HttpConstants.HTTP_405_METHOD_NOT_ALLOWED;
                                                  responsePayload = this.makeExceptionResponse("Enpoint ["+this.uri.getObjectClass()+"] is unknown");
                                                }
                                            }
                                          }
                                      }
                                    else
                                      {
                                        //
                                        // Nonce error
                                        //
                                        rc = HttpConstants.HTTP_406_NOT_ACCEPTABLE;
                                        // Reached when the header key is present but carries no
                                        // values.
                                        responsePayload = this.makeExceptionResponse("A Nonce value is required.");
                                      }
                                  }
                                catch (Exception x)
                                  {
                                    // The message is written to the server log, to standard output
                                    // and as a stack trace, and is then sent back to the client
                                    // inside the exception wrapper.
                                    this.error(this, x.getMessage());
                                    this.error(this, x);
                                    System.out.println(x.getMessage());
                                    x.printStackTrace();
                                    rc = HttpConstants.HTTP_500_INTERNAL_SERVER_ERROR;
                                    responsePayload = this.makeExceptionResponse(x.getMessage());
                                  }
                                catch (Throwable x)
                                  {
                                    this.error(this, x.getMessage());
                                    this.error(this, x);
                                    System.out.println(x.getMessage());
                                    x.printStackTrace();
                                    rc = HttpConstants.HTTP_500_INTERNAL_SERVER_ERROR;
                                    responsePayload = this.makeExceptionResponse(x.getMessage());
                                  }
                              }
                            else
                              {
                                // Requests that are neither version nor authenticate and carry no
                                // usable credentials get 404 with an empty payload.
                                this.trace(this, "FORBIDDEN");
                                rc = HttpConstants.HTTP_404_NOT_FOUND;
                              }
                            
                            // In async mode nothing is written from here, even though the endpoint
                            // has already run.
                            if (this.isAsync == false)
                              {
                                // Text results go out as JSON, or as HTML for form posts. Binary
                                // results use the byte-array writer when an array is present and
                                // otherwise the file writer.
                                if (responseIsBinary == false)
                                  { 
                                    if (isForm == false)
                                      {
                                        this.trace(this, "Responding Payload");
                                        this.sendResponse(rc, responsePayload);
                                      }
                                    else
                                      {
                                        this.trace(this, "Responding HTML Post");
                                        this.sendHtmlResponse(rc, responsePayload);
                                      }
                                  }
                                else
                                  {
                                    this.trace(this, "Responding Binary");
                                    if (responseBinary != null)
                                      { this.sendMimeResponse(rc, responseBinary, mimeType); }
                                    else
                                      { this.sendMimeResponse(rc, inputFile, mimeType, cleanMimeFile); }
                                  }
                              }
                          }
                        catch (RestServiceException x)
                          {
                            // Sent as 400 with a wrapped message, whatever the async flag says.
                            this.error(this, x);
                            this.sendResponse(HttpConstants.HTTP_400_BAD_REQUEST, this.makeExceptionResponse(x.getMessage()));
                          }
                        
                      }
                  }
              }
            catch (Exception x)
              {
                // If sending the 500 itself fails, that failure is ignored, and the exchange is
                // still closed so the client connection is released.
                this.error(this, x.getMessage());
                this.error(this, x);
                try
                  { this.sendResponse(HttpConstants.HTTP_500_INTERNAL_SERVER_ERROR, this.makeExceptionResponse(x.getMessage())); }
                catch (Exception ignored)
                  {}
                this.httpExchange.close();
              }
            catch (Throwable x)
              {
                // Errors that are not Exceptions are only logged at this level, with no response
                // written.
                this.error(this, x.getMessage());
                this.error(this, x);
              }
          }
        catch (Exception x)
          {
            // At the outermost level the raw exception message is sent as the body, without the
            // base64 exception wrapper.
            this.info(this, "Thread Exception ["+x.getClass().getSimpleName()+"] "+x.getMessage());
            this.error(this, x);
            try
              { this.sendResponse(HttpConstants.HTTP_500_INTERNAL_SERVER_ERROR, x.getMessage()); }
            catch (IOException ignored)
              {}
          }
        catch (Throwable x)
          {
            this.info(this, "Thread Throwable ["+x.getClass().getSimpleName()+"] "+x.getMessage());
            this.error(this, x);
            try
              { this.sendResponse(HttpConstants.HTTP_500_INTERNAL_SERVER_ERROR, x.getMessage()); }
            catch (IOException ignored)
              {}
          }
        finally
          {
            // Runs on every exit path, so a pooled instance is always released and no instance
            // stays registered with the shutdown object.
            if (this.isPooled == true)
              { this.closeFromPool(); }
              
            this.shutdowner.removeThread(this);
          }
      }
    //******************************************************************
    @Override
    protected void threadStop()
      {
        // Only logs; it releases nothing itself.
        this.debug(this, " Thread "+this.toString()+" Stopped");
      }
    //******************************************************************
    @Override
    public String toString()
      {
        // Gives just the simple class name, so every instance prints the same text.
        return(this.getClass().getSimpleName());
      }
  }
