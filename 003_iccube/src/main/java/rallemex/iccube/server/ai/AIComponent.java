/*
 * Queries the configured AI server over HTTP for its version, status, configuration, per-scope
 * conversation statistics and logs. Every call builds the target URI by appending a fixed path to
 * the configured server, signs the request with an auth token built from the query context's
 * claims and the shared MCPKeyProvider, and sends it. The JSON calls go through sendRequest, which
 * logs any failure and returns null instead of throwing. logs hands back the raw streamed response
 * and lets its exceptions propagate. The component also owns the AIServlet instance that the web
 * layer mounts.
 */
package rallemex.iccube.server.ai;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.mcp.MCPKeyProvider;
import rallemex.iccube.server.mcp.MCPUtils;
import rallemex.iccube.server.request.processor.ai.AIClaimsSetProvider;
import rallemex.iccube.server.request.processor.ai.AIRequestProcessor;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AIComponent {

    private final AIComponentConfiguration configuration;
    private final AIServlet servlet;
    /**
     * Used only by logs; sendRequest opens and closes its own client for each call.
     */
    private final HttpClient client;

    public AIComponent(AIComponentConfiguration configuration) {
        // createClient is overridable, so an override runs here before any field of a subclass is
        // initialised.
        this.client = createClient();
        this.configuration = configuration;
        this.servlet = new AIServlet();
    }

    public AIComponentConfiguration getConfiguration() {
        return configuration;
    }

    public AIServlet getServlet() {
        return servlet;
    }

    /**
     * Returns null on any failure; Gson decodes the body into a raw Map, so JSON numbers come back
     * as Double.
     */
    public @Nullable Map<String, Object> version(UxQueryContext queryContext) {
        return sendRequest(queryContext, Duration.ofSeconds(10), "/version", "GET", null, Map.class);
    }

    public @Nullable Map<String, Object> status(UxQueryContext queryContext) {
        return sendRequest(queryContext, Duration.ofSeconds(10), "/status", "GET", null, Map.class);
    }

    public @Nullable Map<String, Object> configuration(UxQueryContext queryContext) {
        return sendRequest(queryContext, Duration.ofSeconds(10), "/configuration", "GET", null, Map.class);
    }

    public AIConversationStats stats(UxQueryContext queryContext) {
        // The parameterized type makes Gson build AIScopeConversationStats objects rather than a
        // list of maps.
        Type type = TypeToken.getParameterized(List.class, AIScopeConversationStats.class).getType();
        List<AIScopeConversationStats> scopes = sendRequest(queryContext, Duration.ofSeconds(30), "/conversations/stats", "GET", null, type);
        // A null result from a failed request becomes an empty scope list, so stats never returns
        // null.
        return new AIConversationStats(scopes);
    }

    /**
     * Unlike the JSON calls, this does not check the status code and does not catch errors; the
     * caller receives the body as a stream and must close it.
     */
    public HttpResponse<InputStream> logs(UxQueryContext queryContext) throws NoSuchAlgorithmException, IOException, InterruptedException {
        var server = configuration.getServer();
        var targetURI = URI.create(server + "/logs");

        var builder = HttpRequest.newBuilder(targetURI)
                .timeout(Duration.ofSeconds(30))
                .GET();

        AIClaimsSetProvider provider = MCPUtils.fromQueryContext(queryContext);
        MCPKeyProvider keys = MCPKeyProvider.getOrCreateInstance();
        // Same token steps as sendRequest, so both paths authenticate identically.
        String tokenS = MCPUtils.createAuthToken(keys, null, provider, null);
        AIRequestProcessor.addAuthTokenHeaders(builder, keys, tokenS);

        return client.send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
    }

    /**
     * The result is cast unchecked to T, so the caller's Type must match the variable it assigns
     * to.
     */
    private <T> @Nullable T sendRequest(UxQueryContext queryContext, Duration timeout, String path, String method, @Nullable String body, Type type) {
        try {
            var server = configuration.getServer();
            var targetURI = URI.create(server + path);
            // GET calls pass a null body and send no payload; a JSON content type is added only
            // when a body exists.
            HttpRequest.BodyPublisher publisher = body != null ? HttpRequest.BodyPublishers.ofString(body) : HttpRequest.BodyPublishers.noBody();
            var builder = HttpRequest.newBuilder(targetURI)
                    .timeout(timeout)
                    .method(method, publisher);
            if (body != null) {
                builder.header("Content-Type", "application/json");
            }
            AIClaimsSetProvider provider = MCPUtils.fromQueryContext(queryContext);
            MCPKeyProvider keys = MCPKeyProvider.getOrCreateInstance();
            String tokenS = MCPUtils.createAuthToken(keys, null, provider, null);
            AIRequestProcessor.addAuthTokenHeaders(builder, keys, tokenS);
            HttpRequest request = builder.build();
            // The per-call client is closed when the block ends; HttpClient is AutoCloseable in
            // recent Java versions.
            try (HttpClient client = createClient()) {
                HttpResponse<String> targetResponse = client.send(request, HttpResponse.BodyHandlers.ofString());
                int status = targetResponse.statusCode();
                // Only exactly 200 is accepted; 201 or 204, for example, are logged and produce
                // null.
                if (status != 200) {
                    OlapLoggers.UX_REQUEST.error("[UX] AI server " + path + " status " + status);
                    return null;
                }
                String json = targetResponse.body();
                // Gson returns null for an empty body, which callers treat the same as a failure.
                return new Gson().fromJson(json, type);
            }
        } catch (Exception ex) {
            OlapLoggers.UX_REQUEST.error("[UX] AI server " + path + " error", ex);
            return null;
        }
    }

    /**
     * Connect timeout is fixed at 10 seconds and HTTP/1.1 is forced; each request also sets its
     * own total timeout.
     */
    protected HttpClient createClient() {
        return HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .version(HttpClient.Version.HTTP_1_1)
                .build();
    }
}
