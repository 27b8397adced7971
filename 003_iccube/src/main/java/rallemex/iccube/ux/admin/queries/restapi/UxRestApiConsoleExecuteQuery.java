/*
 * Runs a REST API call typed into the admin console inside the server, without a network round
 * trip. The url is split into a path and query parameters, which are wrapped together with the
 * method and body in a dynamic-proxy HttpServletRequest. That request and a proxy
 * HttpServletResponse go to the application's UX request processor under a fresh UX_API request
 * id. The response proxy collects every written byte in a shared buffer, which is then parsed as
 * JSON into a map and returned as the success payload. The request proxy takes its session,
 * cookies and headers from the console's own HTTP request, and both proxies throw on any servlet
 * method they do not handle.
 */
package rallemex.iccube.ux.admin.queries.restapi;

import com.google.gson.Gson;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.json.UxJsonUtils;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxApi;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxOlapBabylonService;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxRequestProcessor;
import rallemex.iccube.ux.processor.UxServerRequest;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;
import org.jetbrains.annotations.Nullable;

public class UxRestApiConsoleExecuteQuery extends UxAdminQuery {
    /**
     * HTTP method name passed through unchanged to the simulated request's getMethod.
     */
    private final String method;
    /**
     * Path with an optional query string, for example
     * "/console/admin/LoadSchema?schemaName=Sales".
     */
    private final String url;
    /**
     * Request body returned by the proxy's getReader; null gives an empty body.
     */
    private final String args;

    public UxRestApiConsoleExecuteQuery(UxQueryMeta meta, OlapRequestId requestId, String method, String url, @Nullable String args) {
        super(meta, requestId);
        this.method = method;
        this.url = url;
        this.args = args;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // Bad url syntax and query decoding failures surface here and become an ERROR_UNEXPECTED
        // reply with English text instead of propagating.
        try {
            return executeQueryUnsafe(queryContext);
        } catch (URISyntaxException | IOException ex) {
            OlapLoggers.UX_REQUEST.error("UX request : unexpected REST API console, error", ex);
            return UxReply.error(UxOlapBabylonService.ENGLISH,
                    CdError.create(
                            UxErrorCode.ERROR_UNEXPECTED,
                            "UX request error : " + ex.getMessage()));
        }
    }

    private UxReply executeQueryUnsafe(UxQueryContext queryContext) throws IOException, URISyntaxException {
        // The url is parsed once for the query and once for the path; for "/a/B?x=1" this gives
        // {x:["1"]} and "/a/B".
        Map<String, String[]> restApiParameterMap = setupParameterMap(url);
        String restApiPathInfo = setupPathInfo(url);

        IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
        UxRequestProcessor processor = appContext.getUxRequestProcessor();

        // Shared with the response proxy, so whatever the processor writes to getOutputStream ends
        // up here.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(this.getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class },
                new HttpServletRequestHandler(queryContext, method, restApiPathInfo, restApiParameterMap, args));
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(this.getClass().getClassLoader(),
                new Class[] { HttpServletResponse.class },
                new HttpServletResponseHandler(queryContext, out));
        try {
            // Setup a new request id for the REST API call
            OlapRequestType requestType = OlapRequestType.UX_API;
            OlapRequestId requestId = OlapRequestId.next(requestType);
            // Replaces the thread's current request id so the nested call is tracked as its own
            // UX_API request.
            OlapRequestId.setThreadRequestId(requestId);

            // Simulate the REST API call
            processor.processUxRequest(UxApi.REST, request, response);
        } catch (IOException | RuntimeException ex) {
            OlapLoggers.UX_REQUEST.error("UX request : unexpected error", ex);

            UxReply reply = UxReply.error(UxOlapBabylonService.ENGLISH,
                    CdError.create(
                            UxErrorCode.ERROR_UNEXPECTED,
                            "UX request error : " + ex.getMessage()));
            reply.writeResponse(UxBabylonService.ENGLISH(UxApi.REST), request, response, UxApi.REST);
        }
        // Parse the result JSON into a plain map

        String payload = out.toString(StandardCharsets.UTF_8);
        Gson gson = UxJsonUtils.gson().create();
        Map json = gson.fromJson(payload, Map.class);

        return UxReply.success(
                new UxRestApiConsoleExecuteReplyPayload(json));
    }

    private String setupPathInfo(String url) throws URISyntaxException {
        URI uri = new URI(url);
        // getPath drops the query and returns the decoded path, which the proxy request answers
        // for getPathInfo.
        String path = uri.getPath();
        return path;
    }

    /**
     * Builds a servlet-style parameter map; for query "a=1&a=2&b&c=" it yields a:["1","2"],
     * b:[null] and c:[null].
     */
    private Map<String, String[]> setupParameterMap(String url) throws URISyntaxException, UnsupportedEncodingException {
        URI uri = new URI(url);
        String query = uri.getQuery();

        Map<String, List<String>> map = new HashedMap<>();
        String[] pairs = CdStringUtils.isNotNullAndNotBlank(query)
                ? query.split("&")
                : new String[] {};
        for (String pair : pairs) {
            // Only an '=' after the first character splits the pair; with no '=' or a leading one
            // ("=x"), the whole raw pair becomes the key and the value is null.
            int idx = pair.indexOf("=");
            String key = idx > 0
                    ? URLDecoder.decode(pair.substring(0, idx), "UTF-8")
                    : pair;
            // A repeated key appends to its existing list, so values keep their order of
            // appearance.
            if (!map.containsKey(key)) {
                map.put(key, new ArrayList<>());
            }
            // An '=' with nothing after it, as in "c=", gives a null value rather than an empty
            // string.
            String value = idx > 0 && pair.length() > idx + 1
                    ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
                    : null;
            map.get(key).add(value);
        }

        // Converts each list to the String[] shape that HttpServletRequest.getParameterMap
        // returns.
        Map<String, String[]> map1 = new HashedMap<>();
        for (Map.Entry<String, List<String>> entry: map.entrySet()) {
            String key = entry.getKey();
            List<String> values = entry.getValue();

            map1.put(key, values.toArray(new String[values.size()]));
        }

        return map1;
    }

    // Keeps the tunnelling request to forward its session, cookies and headers
    static class HttpServletRequestHandler implements InvocationHandler {
        private final HttpServletRequest tunnellingRequest;
        private final Map<String, String[]> restApiParameterMap;
        private final String restApiMethod;
        private final String restApiPathInfo;
        private final String restApiArgs;

        /**
         * Requires a query context that can be viewed as a server request context, since the
         * tunnelling request comes from it.
         */
        public HttpServletRequestHandler(UxQueryContext context,
                                         String method,
                                         String pathInfo,
                                         Map<String, String[]> parameterMap,
                                         @Nullable String args) {
            UxServerRequestContext serverContext = context.asServerRequestContext();
            UxServerRequest request = serverContext.getRequest();
            this.tunnellingRequest = request.getHttpRequest();
            this.restApiParameterMap = parameterMap;
            this.restApiMethod = method;
            this.restApiPathInfo = pathInfo;
            this.restApiArgs = args;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if(method.getName().equals("setCharacterEncoding")) {
                return null;
            }
            if(method.getName().equals("getParameterMap")) {
                return restApiParameterMap;
            }
            if(method.getName().equals("getMethod")) {
                return restApiMethod;
            }
            if(method.getName().equals("getContentType")) {
                // The content type is always JSON, whatever the args contain.
                return "application/json";
            }
            if(method.getName().equals("getReader")) {
                // Request body made of the args
                return new BufferedReader(new StringReader(restApiArgs != null ? restApiArgs : ""));
            }
            if(method.getName().equals("getSession")) {
                return tunnellingRequest.getSession(false);
            }
            if(method.getName().equals("getPathInfo")) {
                return restApiPathInfo;
            }
            if(method.getName().equals("getCookies")) {
                return tunnellingRequest.getCookies();
            }
            if(method.getName().equals("getHeader")) {
                // X-CONSOLE is answered with "ic3" no matter what the console request sent; every
                // other header comes from the tunnelling request.
                String header = (String)args[0];
                if ("X-CONSOLE".equals(header)) {
                    return "ic3";
                }
                return tunnellingRequest.getHeader(header);
            }
            if(method.getName().equals("toString")) {
                return restApiPathInfo;
            }
            // Any servlet call not listed above throws, which the processor call reports through
            // the RuntimeException catch in executeQueryUnsafe.
            throw new RuntimeException("internal error: HttpServletRequest."+method.getName()+" not supported");
        }
    }

    static class HttpServletResponseHandler implements InvocationHandler {
        private final UxQueryContext context;
        private final ByteArrayOutputStream out;
        /**
         * Adapter over the shared buffer; isReady reports false and write listeners are ignored,
         * so only the blocking write path is meant to be used.
         */
        private final ServletOutputStream sOut;

        public HttpServletResponseHandler(UxQueryContext context, ByteArrayOutputStream out) {
            this.context = context;
            this.out = out;
            this.sOut = new ServletOutputStream() {
                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public void setWriteListener(WriteListener writeListener) {

                }

                @Override
                public void write(int b) throws IOException {
                    // Each byte goes straight into the buffer, with no flushing or size limit.
                    out.write(b);
                }
            };
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if(method.getName().equals("setContentType")) {
                // The processor's content type is ignored because the payload is always parsed as
                // JSON.
                return null;
            }
            if(method.getName().equals("getOutputStream")) {
                return sOut;
            }
            if(method.getName().equals("toString")) {
                return out.toString(StandardCharsets.UTF_8);
            }
            // Status codes, headers and other response calls are not supported and throw.
            throw new RuntimeException("internal error: HttpServletResponse."+method.getName()+" not supported");
        }
    }
}
