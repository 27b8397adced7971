/*
 * Builds and loads an OLAP schema for one solve. It fetches the solve's JSON metadata over HTTP,
 * or for two fixManualExport values from a fixed local file, and turns it into schema XML. It then
 * unloads, undeploys, redeploys and reloads that schema under the name RP_Solve_<solveId>. Unload
 * and load go through the server's own UX REST processor in the same process: dispatch wraps a
 * JSON argument string in a proxy HttpServletRequest, captures the reply into a byte buffer
 * through a proxy HttpServletResponse, and deserializes it. All steps run in a fixed order inside
 * one try, so the first failure stops the rest.
 */
package rallemex.iccube.ux.mdx.queries.riskpro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import rallemex.common.babylon.CdBabylonService;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.schemas.OlapEngineSchemaDefFactoryHelper;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.restapi.client.reply.RestApiClientReply;
import rallemex.iccube.restapi.client.reply.RestApiClientReplyDeserializer;
import rallemex.iccube.restapi.client.reply.schema.RestApiClientSchemaLifeCycleStatus;
import rallemex.iccube.restapi.client.reply.schema.RestApiClientSchemaLoadStatus;
import rallemex.iccube.riskpro.RPSchema;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxApi;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.processor.UxRequestProcessor;
import rallemex.iccube.ux.processor.UxServerRequest;
import rallemex.iccube.ux.processor.UxServerRequestContext;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.jetbrains.annotations.Nullable;

/**
 * A UxQuery whose single execution runs the whole create-and-load sequence; every input is fixed
 * at construction and the fields never change.
 */
public class UxCreateAndLoadSolveQuery extends UxQuery {

    /**
     * Names both the schema and the metadata URL: solveId 42 gives schema "RP_Solve_42" and URL
     * "<rpEndPoint>/42/meta-data".
     */
    private final long solveId;
    private final String baseCurrency;
    private final String jdbcUrl;
    /**
     * Base URL of the metadata service; the solve id and "/meta-data" are appended to it.
     */
    private final String rpEndPoint;
    /**
     * Charset name used twice: in the Accept header and to decode the HTTP reply body, so both
     * sides agree on the encoding.
     */
    private final String rpEndPointCS;
    /**
     * Sent as a bearer token; when rpAuthTokenB64 is true its bytes are first encoded with
     * rpAuthTokenB64CS and then Base64-encoded.
     */
    private final String rpAuthToken;
    private final boolean rpAuthTokenB64;
    private final String rpAuthTokenB64CS;
    /**
     * When true, deploy also saves the XML through the builder schema service; undeploy deletes
     * the builder copy either way.
     */
    private final boolean deployToBuilder;
    /**
     * "HVaR" or "Solve" makes retrieveSolveMeta read a local JSON file instead of calling the
     * service; any other value, including null, uses HTTP. It is also handed to
     * RPSchema.fixManualExport.
     */
    @Nullable private final String fixManualExport;

    public UxCreateAndLoadSolveQuery(UxCreateAndLoadSolveQueryMeta meta, OlapRequestId requestId, long solveId, String baseCurrency, String jdbcUrl
            , String rpEndPoint, String rpEndPointCS, String rpAuthToken, boolean rpAuthTokenB64, String rpAuthTokenB64CS, boolean deployToBuilder, @Nullable String fixManualExport) {
        super(meta, requestId);
        this.solveId = solveId;
        this.baseCurrency = baseCurrency;
        this.jdbcUrl = jdbcUrl;
        this.rpEndPoint = rpEndPoint;
        this.rpEndPointCS = rpEndPointCS;
        this.rpAuthToken = rpAuthToken;
        this.rpAuthTokenB64 = rpAuthTokenB64;
        this.rpAuthTokenB64CS = rpAuthTokenB64CS;
        this.deployToBuilder = deployToBuilder;
        this.fixManualExport = fixManualExport;
    }

    /**
     * The schema is generated before anything is unloaded, so a failed fetch or generation leaves
     * the currently loaded schema untouched. Deploy writes the file that load then opens by its
     * file name, so those two must keep their order.
     */
    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // logging
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] -------------------------------------------------------");
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve]          solveId : " + this.solveId);
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve]     baseCurrency : " + this.baseCurrency);
            // The JDBC URL and token are logged only through the blur helpers; every other field
            // is logged as is.
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve]          jdbcUrl : " + blurJdbcUrl(this.jdbcUrl));
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve]       rpEndPoint : " + this.rpEndPoint);
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve]     rpEndPointCS : " + this.rpEndPointCS);
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve]      rpAuthToken : " + blurToken(this.rpAuthToken));
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve]   rpAuthTokenB64 : " + this.rpAuthTokenB64);
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] rpAuthTokenB64CS : " + this.rpAuthTokenB64CS);
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve]  deployToBuilder : " + this.deployToBuilder);
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve]  fixManualExport : " + this.fixManualExport);
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] -------------------------------------------------------");
        }
        try {
            String solveJson = retrieveSolveMeta();
            String schemaName = "RP_Solve_" + this.solveId;
            String schemaXml = generateSchema(queryContext, schemaName, solveJson);
            unload(queryContext, schemaName);
            undeploy(queryContext, schemaName);
            deploy(queryContext, schemaName, schemaXml);
            load(queryContext, schemaName);
            return UxReply.actionSuccess();
        } catch (Exception ex) {
            OlapLoggers.UX_REQUEST.error("CreateAndLoadSolve error", ex);
            return UxReply.error("CreateAndLoadSolve error (please check the logs for more details) : " + ex.getMessage());
        }
    }

    ////////////////
    // RETRIEVE
    ///////////////
    private String retrieveSolveMeta() throws IOException, URISyntaxException {
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] retrieve solve meta for [" + this.solveId + "]");
        }
        String meta;
        // Calling equals on the constant keeps a null fixManualExport on the HTTP branch without a
        // null check.
        if ("HVaR".equals(fixManualExport)) {
            meta = Files.readString(Path.of("/home/devuser/icCube/src/icCubeServer/ic3-main/src/test/resources/rallemex/iccube/tst/riskpro/hvarJson.json"));
        } else if  ("Solve".equals(fixManualExport)) {
            meta = Files.readString(Path.of("/home/devuser/icCube/src/icCubeServer/ic3-main/src/test/resources/rallemex/iccube/tst/riskpro/riskpro_olap_schema_example.json"));
        } else {
            meta = retrieveSolveMetaEx();
        }
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] retrieved solve meta \n" + meta);
        }
        return meta;
    }

    private String retrieveSolveMetaEx() throws IOException, URISyntaxException {
        URI uri = new URI(String.format("%s/%d/meta-data", this.rpEndPoint, this.solveId));
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] retrieve solve meta @ [" + uri + "]");
        }
        HttpGet post = new HttpGet(uri);
        String bearer;
        // With Base64 on, the token's bytes in rpAuthTokenB64CS are encoded; an unknown charset
        // name makes getBytes throw UnsupportedEncodingException, an IOException.
        if (this.rpAuthTokenB64) {
            bearer = Base64.getEncoder().encodeToString(this.rpAuthToken.getBytes(this.rpAuthTokenB64CS));
        } else {
            bearer = this.rpAuthToken;
        }
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            // Only a blurred form of the final bearer value reaches the log.
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] header Authorization : Bearer " + blurToken(bearer));
        }
        post.setHeader("Authorization", "Bearer " + bearer);
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] header Accept : application/json;charset=" + this.rpEndPointCS);
        }
        post.setHeader("Accept", "application/json;charset=" + this.rpEndPointCS);
        // A new client is built for each call; the nested try-with-resources closes the response
        // first, then the client.
        try (CloseableHttpClient httpClient  = HttpClientBuilder.create().build();) {
            try (CloseableHttpResponse response = httpClient.execute(post);) {
                StatusLine statusLine = response.getStatusLine();
                // Any status of 300 or more throws HttpResponseException with the code and reason
                // phrase, which executeQuery reports as an error reply.
                if (statusLine.getStatusCode() >= 300) {
                    throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
                }
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                HttpEntity entity = response.getEntity();
                InputStream in = entity.getContent();
                IOUtils.copy(in, content);
                // The whole body is buffered in memory and decoded with rpEndPointCS, the charset
                // also named in the Accept header.
                return content.toString(this.rpEndPointCS);
            }
        }
    }

    //////////////
    // GENERATE
    /////////////

    private String generateSchema(UxQueryContext context, String schemaName, String solveJson) throws Exception {
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] generate icCube schema [" + schemaName + ']');
        }
        Gson gson = new GsonBuilder()
                .create();
        // Gson maps the JSON onto RPSchema; JSON that does not parse throws here and aborts before
        // anything is unloaded.
        RPSchema data = gson.fromJson(new StringReader(solveJson), RPSchema.class);
        data.fixManualExport(this.fixManualExport);

        OlapEngineComponent engine = context.getOlapEngineComponent();
        // The builder's persistent classes are passed to toXml together with the Babylon service
        // from the query context.
        Class<?>[] meta = engine.getBuilderMetaInformationRepository().getPersistentClasses();
        CdBabylonService babylon = context.getUxBabylonService();
        // The XML is built from the parsed solve, the schema name, the fixed label "RiskPro", the
        // base currency, the JDBC URL and the solve id.
        String xml = data.toXml(babylon, meta, schemaName
                , "RiskPro"
                , this.baseCurrency
                , this.jdbcUrl
                , this.solveId
        );
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] generate icCube schema [" + schemaName + "] completed");
        }
        return xml;
    }

    //////////////
    // UNLOAD
    /////////////

    private void unload(UxQueryContext queryContext, String schemaName) throws IOException {
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] unload icCube schema [" + schemaName + "]");
        }
        // Admin REST endpoint, reached in-process through dispatch rather than over the network.
        String url = "/console/admin/UnloadSchema";
        Map<String, Object> params = new HashMap<>();
        params.put("schemaName", schemaName);
        Gson gson = new GsonBuilder().create();
        String args = gson.toJson(params);
        // The reply payload is deserialized as a schema life-cycle status.
        RestApiClientReply<RestApiClientSchemaLifeCycleStatus> response = dispatch(queryContext, RestApiClientSchemaLifeCycleStatus.class, url, args);
        // Any OK reply passes whatever payload status it carries; only a non-OK reply stops the
        // sequence.
        if (response.isOK()) {
            RestApiClientSchemaLifeCycleStatus payload = response.getPayload();
            // TODO : actually check ?
            if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
                OlapLoggers.UX_REQUEST.info(String.format("[CreateAndLoadSolve] unload icCube schema [%s] completed : %s %s", schemaName, payload.status, (CdStringUtils.isNotNullAndNotBlank(payload.info) ? payload.info : "")));
            }
        } else {
            OlapLoggers.UX_REQUEST.error(String.format("[CreateAndLoadSolve] unload icCube schema [%s] completed on error: %s", schemaName, response.getAsError()));
            // Throwing here skips undeploy, deploy and load; executeQuery turns the exception into
            // an error reply.
            throw new RuntimeException("unexpected unload schema error (please check the logs)");
        }
    }

    //////////////
    // UNDEPLOY
    /////////////

    private void undeploy(UxQueryContext queryContext, String schemaName) {
        // delete schema file
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] undeploy icCube schema [" + schemaName + "]");
        }
        // Resolves the same factory file path that deploy writes, so undeploy deletes exactly the
        // file deploy will recreate.
        File schemaFactoryFile = createSchemaFactoryFile(queryContext, schemaName);
        OlapEngineSchemaDefFactoryHelper helper = queryContext.getDeployedSchemaDefFactoryHelper();
        // The boolean result is only logged, never checked, so the flow continues whether or not a
        // file was deleted.
        boolean deleted = helper.deleteSchemaDefFactoryFile(schemaFactoryFile);
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] undeploy icCube schema [" + schemaName + "] completed : " + deleted);
        }
        // remove schema @ builder (if any)
        if (OlapLoggers.UX_REQUEST.isInfoEnabled())  {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] undeploy (builder) icCube [schema " + schemaName + "]");
        }
        // The builder id pairs the schema name with its file name, e.g. "RP_Solve_42" and
        // "RP_Solve_42.icc-schema", the same file name deploy saves under.
        UxSchemaId schemaId = new UxSchemaId(schemaName, schemaName + ".icc-schema");
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        service.deleteSchema(schemaId);
        if (OlapLoggers.UX_REQUEST.isInfoEnabled())  {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] undeploy (builder) icCube [schema " + schemaName + "] completed");
        }
    }

    ////////////////
    // DEPLOY
    ///////////////

    private void deploy(UxQueryContext queryContext, String schemaName, String schemaXml) throws IOException {
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] deploy icCube schema [" + schemaName + "]");
        }
        // write schema file
        InputStream in = new ByteArrayInputStream(schemaXml.getBytes(StandardCharsets.UTF_8));
        // Same path as in undeploy, built from "<schemaName>.icc-schema" by the query context.
        File schemaFactoryFile = createSchemaFactoryFile(queryContext, schemaName);
        // The current user's name is recorded as the writer of both the factory file and the
        // builder copy.
        String savedBy =  queryContext.getUserName(); // owner is current OLAP engine user
        String operation = "deployed";
        OlapEngineSchemaDefFactoryHelper helper = queryContext.getDeployedSchemaDefFactoryHelper();
        // The XML is written as UTF-8 bytes; load later opens this file by name.
        helper.writeSchemaDefFactoryFileContent(savedBy, schemaFactoryFile, in, "deployed");
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] deploy icCube schema [" + schemaName + "] completed");
        }
        // write schema into builder dir
        if (this.deployToBuilder) {
            if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
                OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] deploy (builder) icCube schema [" + schemaName + "]");
            }
            // The anonymous subclass hands out the XML as a new UTF-8 stream on every
            // getInputStream call, so each read starts from the beginning.
            UxServerRequestParams params = new UxServerRequestParams(null) {
                @Override public InputStream getInputStream() {
                    return new ByteArrayInputStream(schemaXml.getBytes(StandardCharsets.UTF_8));
                }
            };
            UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
            // Saved under the same "<schemaName>.icc-schema" name that undeploy deletes from the
            // builder.
            service.saveSchemaDefForUpload(savedBy, schemaName + ".icc-schema", params);
            if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
                OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] deploy (builder) icCube schema [" + schemaName + "] completed");
            }
        }
    }

    //////////////
    // LOAD
    /////////////

    private void load(UxQueryContext queryContext, String schemaName) throws IOException {
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] load icCube schema [" + schemaName + "]");
        }
        // Loads by file name, so it depends on deploy having written "<schemaName>.icc-schema"
        // first.
        String url = "/console/admin/LoadSchema";
        Map<String, Object> params = new HashMap<>();
        params.put("schemaFile", schemaName + ".icc-schema");
        Gson gson = new GsonBuilder().create();
        String args = gson.toJson(params);
        RestApiClientReply<RestApiClientSchemaLifeCycleStatus> response = dispatch(queryContext, RestApiClientSchemaLifeCycleStatus.class, url, args);
        if (response.isOK()) {
            RestApiClientSchemaLifeCycleStatus payload = response.getPayload();
            // Only LOADED counts as success; any other status in an OK reply still throws.
            if (payload.status == RestApiClientSchemaLoadStatus.LOADED) {
                if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
                    OlapLoggers.UX_REQUEST.info(String.format("[CreateAndLoadSolve] load icCube schema [%s] completed : %s %s", schemaName, payload.status, (CdStringUtils.isNotNullAndNotBlank(payload.info) ? payload.info : "")));
                }
            } else {
                OlapLoggers.UX_REQUEST.error(String.format("[CreateAndLoadSolve] load icCube schema [%s] completed w/ unexpected status : %s %s", schemaName, payload.status, (CdStringUtils.isNotNullAndNotBlank(payload.info) ? payload.info : "")));
                throw new RuntimeException("unexpected load schema status (please check the icCube logs)");
            }
        } else {
            // A non-OK reply throws with a message pointing to the icCube logs, where the failed
            // load is reported.
            OlapLoggers.UX_REQUEST.error(String.format("[CreateAndLoadSolve] load icCube schema [%s] completed on error: %s", schemaName, response.getAsError()));
            throw new RuntimeException("unexpected load schema error (please check the icCube logs)");
        }
    }

    /**
     * Only a relative file name is given; the query context resolves it to the actual factory file
     * that deploy and undeploy both use.
     */
    private File createSchemaFactoryFile(UxQueryContext context, String schemaName) {
        File schemaFile = new File(schemaName + ".icc-schema");
        File schemaFactoryFile = context.createSchemaFactoryFile(false, schemaFile).__getUnderlying();
        if (OlapLoggers.UX_REQUEST.isInfoEnabled()) {
            OlapLoggers.UX_REQUEST.info("[CreateAndLoadSolve] factory file for icCube schema : " + schemaFactoryFile.getAbsolutePath());
        }
        return schemaFactoryFile;
    }

    /////////////
    // DISPATCH
    /////////

    private <T> RestApiClientReply<T> dispatch(UxQueryContext queryContext, Class<T> clazz, String url, String args) throws IOException {
        // No query parameters are passed; the endpoint receives its input as the JSON body read
        // through getReader.
        Map<String, String[]> restApiParameterMap = Collections.emptyMap();
        String restApiPathInfo = url;
        IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
        UxRequestProcessor processor = appContext.getUxRequestProcessor();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both proxies are built on interfaces, so only methods their handlers recognise can be
        // called; any other call throws a RuntimeException.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ HttpServletRequest.class }
                , new HttpServletRequestHandler(queryContext,"POST", restApiPathInfo, restApiParameterMap, args)
        );
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ HttpServletResponse.class }
                , new HttpServletResponseHandler(queryContext, out)
        );
        OlapRequestType requestType = OlapRequestType.UX_API;
        // Gives the nested call its own UX_API request id on the current thread before the
        // processor runs.
        OlapRequestId requestId = OlapRequestId.next(requestType);
        OlapRequestId.setThreadRequestId(requestId);
        // Runs synchronously; by the time it returns, the reply has been written into out through
        // the response proxy's output stream.
        processor.processUxRequest(UxApi.REST, request, response);
        // reply written through the response proxy
        String payload = out.toString(StandardCharsets.UTF_8);
        // The deserializer is given clazz so the reply payload is typed, e.g. as
        // RestApiClientSchemaLifeCycleStatus.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(RestApiClientReply.class, new RestApiClientReplyDeserializer(clazz))
                .create();
        // Parsed through the raw type; the conversion to RestApiClientReply<T> on return is
        // unchecked.
        RestApiClientReply reply = gson.fromJson(payload, RestApiClientReply.class);
        return reply;
    }

    private static String blurJdbcUrl(String url) {
        if (CdStringUtils.isNullOrBlank(url)) {
            return url;
        }
        return url.replaceAll("password=.*", "...");
    }

    /**
     * Keeps at most 8 characters and never more than half the token: a 20-character token shows 8,
     * a 6-character token shows 3, then "...". Null or blank input comes back unchanged.
     */
    private static String blurToken(String token) {
        if (CdStringUtils.isNullOrBlank(token)) {
            return token;
        }
        return token.substring(0, Math.min(8, token.length() / 2)) + "...";
    }

    /////////
    // PROXY
    ////////

    static class HttpServletRequestHandler implements InvocationHandler {

        /**
         * The caller's real request; session, cookies and most headers are read from it so the
         * nested REST call runs with the caller's identity.
         */
        private final HttpServletRequest tunnellingRequest;
        private final Map<String, String[]> restApiParameterMap;
        private final String restApiMethod;
        private final String restApiPathInfo;
        private final String restApiArgs;

        /**
         * A null args value yields an empty body rather than a null reader.
         */
        public HttpServletRequestHandler(UxQueryContext context, String method, String pathInfo, Map<String, String[]> parameterMap, @Nullable String args) {
            UxServerRequestContext serverContext = context.asServerRequestContext();
            UxServerRequest request = serverContext.getRequest();
            this.tunnellingRequest = request.getHttpRequest();
            this.restApiParameterMap = parameterMap;
            this.restApiMethod = method;
            this.restApiPathInfo = pathInfo;
            this.restApiArgs = args;
        }

        /**
         * Dispatches on method name only, ignoring parameter types, so every overload of a name
         * gets the same answer.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // best efforts (but etherogeneous since for now method are implemented as needed)
            if (method.getName().equals("setCharacterEncoding")) {
                return null;
            } else if (method.getName().equals("getParameterMap")) {
                return this.restApiParameterMap;
            } else if (method.getName().equals("getMethod")) {
                return this.restApiMethod;
            } else if (method.getName().equals("getContentType")) {
                return "application/json";
            } else if (method.getName().equals("getReader")) {
                // Each call returns a new reader over the same JSON string, so the body can be
                // read more than once.
                return new BufferedReader(new StringReader(this.restApiArgs != null ? this.restApiArgs : ""));
            } else if (method.getName().equals("getSession")) {
                // Always asks for the existing session with false, whatever the proxy was called
                // with, so no new session is created.
                return this.tunnellingRequest.getSession(false);
            } else if (method.getName().equals("getPathInfo")) {
                return this.restApiPathInfo;
            } else if (method.getName().equals("getCookies")) {
                return this.tunnellingRequest.getCookies();
            } else if (method.getName().equals("getHeader")) {
                String header = (String) args[0];
                // X-CONSOLE is forced to "ic3" on the nested request; every other header is
                // forwarded from the caller's request.
                if ("X-CONSOLE".equals(header)) {
                    return "ic3";
                }
                return this.tunnellingRequest.getHeader(header);
            } else if (method.getName().equals("toString")) {
                // toString returns the REST path so the proxy prints as its endpoint.
                return this.restApiPathInfo;
            } else {
                // Any servlet method the processor calls outside this list fails loudly instead of
                // returning a default.
                throw new RuntimeException("internal error: HttpServletRequest." + method.getName() + " not supported");
            }

        }
    }

    /**
     * Captures a servlet response into a byte buffer shared with dispatch, which parses it after
     * the processor returns.
     */
    static class HttpServletResponseHandler implements InvocationHandler {

        private final UxQueryContext context;
        private final ByteArrayOutputStream out;
        private final ServletOutputStream sOut;

        public HttpServletResponseHandler(UxQueryContext context, ByteArrayOutputStream out) {
            this.context = context;
            this.out = out;
            // Every byte written to the servlet stream goes straight into the shared buffer, one
            // byte at a time.
            this.sOut = new ServletOutputStream() {
                @Override public boolean isReady() { return false; }
                @Override public void setWriteListener(WriteListener writeListener) {}
                @Override public void write(int b) throws IOException { out.write(b); }
            };
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only three methods are supported; setContentType is accepted and ignored, since the
            // reply is always read back as UTF-8 JSON.
            switch (method.getName()) {
                case "setContentType": {
                    return null;
                }
                case "getOutputStream": {
                    return this.sOut;
                }
                // toString returns the captured body so far, decoded as UTF-8.
                case "toString": {
                    return this.out.toString(StandardCharsets.UTF_8);
                }
                default:
                    // Status codes, headers and other response methods are not emulated; the
                    // processor calling one aborts the whole create-and-load request.
                    throw new RuntimeException("internal error: HttpServletResponse." + method.getName() + " not supported");
            }
        }
    }

}
