/*
 * Forwards HTTP requests from an existing session to a configured AI backend, or to a local fake
 * agent, and streams the backend's response back to the client chunk by chunk. The public entry
 * method registers the request with the tracker and the status manager, and hands the status
 * manager a cancel callback that is bound to the serving thread. For the length of the call it
 * also places the session principal in the shared principals map under a random call id.
 * Cancellation runs on another thread. For conversation message paths it first posts to the
 * backend's cancel URL and waits a grace period. It then sets the context's cancelled flag and
 * closes the upstream stream, which ends the copy loop.
 */
package rallemex.iccube.server.request.processor.ai;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestInfo;
import rallemex.iccube.request.log.OlapRequestTracker;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.ai.AIComponentConfiguration;
import rallemex.iccube.server.ai.FakeAIAgent;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.mcp.MCPComponent;
import rallemex.iccube.server.mcp.MCPKeyProvider;
import rallemex.iccube.server.mcp.MCPToken;
import rallemex.iccube.server.mcp.MCPTokenClaimsSet;
import rallemex.iccube.server.mcp.MCPUtils;
import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;
import rallemex.iccube.server.request.processor.common.IcCubeRequestProcessor;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequest;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestContext;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestReply;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class AIRequestProcessor extends IcCubeRequestProcessor<GviResponse,
        IcCubeGviServerRequest,
        IcCubeGviServerRequestReply,
        IcCubeGviServerRequestContext> {

    /**
     * Matches "/conversations/abc/messages" and "/conversations/abc/messages/x", capturing "abc"
     * in group 1; the id cannot contain a slash, so "/conversations/a/b/messages" does not match.
     */
    private static final Pattern CONVERSATION_MESSAGES_PATTERN = Pattern.compile("^/conversations/([^/]+)/messages(?:/.*)?$");
    /**
     * Time the cancel callback sleeps after notifying the backend before it decides whether to
     * cancel locally.
     */
    private static final Duration CANCEL_GRACE_PERIOD = Duration.ofSeconds(1);

    /**
     * Pool on which the cancel-notification completion callbacks run, including their grace-period
     * sleep.
     */
    private final ExecutorService CANCEL_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Compared against lowercased names and dropped in both directions; several of these are
     * restricted headers that the HttpClient request builder rejects, and the client's own
     * Authorization is replaced by the processor's bearer token.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final Set<String> HOP_BY_HOP_HEADERS = Set.of("authorization", "connection", "content-length", "expect", "host", "keep-alive",
            "proxy-authenticate", "proxy-authorization", "proxy-connection", "te", "trailers", "transfer-encoding", "upgrade");

    /**
     * Shared with the MCP component and keyed by per-call id; an entry exists only while its
     * request is being forwarded. Null when there is no MCP component.
     */
    @Nullable
    private final ConcurrentHashMap<String, OlapPrincipal> principals;
    /**
     * Null when the key provider could not be obtained, in which case every AI request is ignored.
     */
    @Nullable
    private final MCPKeyProvider keys;

    private final String server;
    private final int timeoutS;
    /**
     * When set, it replaces the backend entirely and also makes cancellation purely local.
     */
    @Nullable
    private final FakeAIAgent fakeAgent;
    /**
     * A single client shared by all forwarded requests and cancel notifications, fixed to HTTP/1.1
     * with the configured connect timeout.
     */
    private final HttpClient client;

    /**
     * A key provider failure is logged and leaves keys null instead of failing construction.
     */
    public AIRequestProcessor(AIComponentConfiguration configuration,
                              IcCubeServerTaskExecutor taskExecutor,
                              IcCubeRequestStatusManager statusManager,
                              @Nullable MCPComponent mcpComponent) {
        super(taskExecutor, statusManager);

        MCPKeyProvider keys;
        try {
            keys = MCPKeyProvider.getOrCreateInstance();
        } catch (Exception e) {
            OlapLoggers.AI.error("[AI] keys error", e);
            keys = null;
        }

        this.principals = mcpComponent != null ? mcpComponent.getPrincipals() : null;

        this.keys = keys;

        this.server = configuration.getServer();
        this.timeoutS = configuration.getTimeoutS();
        this.fakeAgent = configuration.isFakeAgent() ? new FakeAIAgent() : null;

        this.client = HttpClient
                .newBuilder()
                .connectTimeout(Duration.ofSeconds(configuration.getConnectTimeoutS()))
                .version(HttpClient.Version.HTTP_1_1)
                .build();
    }

    /**
     * Returns without writing anything when keys are missing or no session exists;
     * getSession(false) never creates one. Setup runs in the order tracker start, status manager
     * receive, principal put, processing started, forward. The nested finally blocks undo these
     * steps in reverse, even on exceptions.
     */
    public void processAIRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
        if (keys == null) {
            OlapLoggers.AI_REQUEST.debug("[AI] request received wo/ any keys %s".formatted(httpRequest.getRequestURI()));
            // wo/ any keys, do nothing, just return!
            //noinspection UnnecessaryReturnStatement
            return;
        }

        HttpSession session = httpRequest.getSession(false);
        if (session == null) {
            OlapLoggers.AI_REQUEST.debug("[AI] request received wo/ any session %s".formatted(httpRequest.getRequestURI()));
            // wo/ any session, do nothing, just return!
            //noinspection UnnecessaryReturnStatement
            return;
        }

        OlapLoggers.AI_REQUEST.debug("[AI] [session:%s] request received %s".formatted(session.getId(), httpRequest.getRequestURI()));

        try {
            IcCubeServerSessionContext sessionContext = IcCubeServerSessionContext.getOrCreateSessionContext(httpRequest);

            String sessionId = sessionContext.getSessionId();
            OlapRequestId requestId = OlapRequestId.getThreadRequestId(null);

            AIServerRequest request = new AIServerRequest(requestId, httpRequest);

            AIServerRequestContext requestContext = new AIServerRequestContext(sessionContext, request);

            // The serving thread is captured so that the cancel callback, which may run on another
            // thread, can refer to it.
            Thread worker = Thread.currentThread();

            OlapChattyRequest chattyRequest = request.isChattyRequest();
            OlapRequestVerbosity verbosity = request.getVerbosity();
            OlapRequestInfo requestInfo = new OlapRequestInfo(requestId, chattyRequest, verbosity);
            OlapRequestTracker.onRequestProcessStarted(sessionId, requestInfo, request.getTrackingInfo());

            try {
                // call statusManager to handle request submission
                String userName = requestContext.getUserName();
                OlapTenant userTenant = requestContext.getUserTenant();
                // The status manager invokes this lambda when the request is to be cancelled.
                statusManager.onRequestReceived(sessionId, userName, userTenant, request, () -> cancel(worker, sessionId, requestContext));

                // The random id is passed into the outbound token, and the principal is reachable
                // under it in the shared map only until the finally below.
                String call = UUID.randomUUID().toString();
                OlapPrincipal principal = sessionContext.getUser();

                if (principals != null) {
                    principals.put(call, principal);
                }
                try {
                    statusManager.onRequestProcessingStarted(request);
                    processAIRequest(requestContext, request, httpResponse, call);
                } finally {
                    if (principals != null) {
                        principals.remove(call);
                    }

                    // call statusManager to handle request submission (done)
                    statusManager.onRequestProcessingCompleted(sessionId, request, null);
                }
            } finally {
                OlapRequestTracker.onRequestProcessDone(requestInfo);
            }
        } finally {
            OlapLoggers.AI_REQUEST.debug("[AI] [session:%s] request completed".formatted(session.getId()));
        }
    }

    /**
     * Writes nothing when the path info is blank. Errors raised before the backend's headers are
     * copied produce a 502 through sendError. Once the response is committed, failures can only be
     * logged.
     */
    private void processAIRequest(AIServerRequestContext requestContext, AIServerRequest request, HttpServletResponse httpResponse, String call) {
        HttpServletRequest httpRequest = request.getHttpRequest();
        String pathInfo = httpRequest.getPathInfo();
        if (CdStringUtils.isNullOrBlank(pathInfo)) {
            // shouldn't happen
            //noinspection UnnecessaryReturnStatement
            return;
        }

        if (fakeAgent != null) {
            try {
                // The fake agent receives the cancelled check as a supplier so it can stop on its
                // own.
                fakeAgent.handle(httpRequest, httpResponse, requestContext::isCancelled);
            } catch (IOException | RuntimeException e) {
                OlapLoggers.AI_REQUEST.error("[AI] fake agent error : " + e.getMessage(), e);
                sendErrorQuietly(httpResponse);
            } finally {
                // Marking the context done lets a pending cancel's grace check see that the
                // request finished.
                requestContext.markAsDone();
            }
            //noinspection UnnecessaryReturnStatement
            return;
        }

        String queryString = httpRequest.getQueryString();
        // The query string is appended with "?" only when it is non-blank: path "/x" with query
        // "a=1" becomes server + "/x?a=1".
        URI targetURI = URI.create(server + pathInfo + (CdStringUtils.isNotNullAndNotBlank(queryString) ? "?" + queryString : ""));

        IcCubeServerSessionContext sessionContext = requestContext.getSessionContext();
        String sessionId = sessionContext.getSessionId();

        OlapLoggers.AI_REQUEST.debug("[AI] [session:%s] forwarding request to %s".formatted(sessionId, httpRequest.getRequestURI()));

        HttpResponse<InputStream> targetResponse;

        try {
            // The whole body is read into memory; an empty body is sent as noBody rather than as
            // an empty byte array.
            byte[] body = httpRequest.getInputStream().readAllBytes();
            HttpRequest.Builder builder = HttpRequest
                    .newBuilder(targetURI)
                    .timeout(Duration.ofSeconds(timeoutS))
                    .method(httpRequest.getMethod(), body.length > 0
                            ? HttpRequest.BodyPublishers.ofByteArray(body)
                            : HttpRequest.BodyPublishers.noBody());

            // Each value of a multi-valued header is added as a separate header line.
            httpRequest.getHeaderNames().asIterator().forEachRemaining(name -> {
                if (!HOP_BY_HOP_HEADERS.contains(name.toLowerCase())) {
                    httpRequest.getHeaders(name).asIterator().forEachRemaining(value -> builder.header(name, value));
                }
            });

            // Creates the token for this call id; the callback logs only the token's length, not
            // the token itself.
            String tokenS = MCPUtils.createAuthToken(keys, call, requestContext, token -> {
                OlapRolePermissions perms = requestContext.getCurrentPermissions();
                OlapLoggers.AI_REQUEST.debug("[AI] [session:%s] [perms:%s] request w/ bearer token %s"
                        .formatted(sessionId, perms.getMCPContext(), CdStringUtils.formatNice(token.length())));
            });
            addAuthTokenHeaders(builder, keys, tokenS);

            // With an InputStream body handler, send returns once the status and headers arrive,
            // and the body is read later in the copy loop.
            targetResponse = client.send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
        } catch (ConnectException e) {
            OlapLoggers.AI_REQUEST.error("[AI] [session:%s] backend error : %s".formatted(sessionId, e.getMessage()), e);
            sendConnectErrorQuietly(httpResponse);
            return;
        } catch (IOException | InterruptedException | RuntimeException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            OlapLoggers.AI_REQUEST.error("[AI] [session:%s] backend error : %s".formatted(sessionId, e.getMessage()), e);
            sendErrorQuietly(httpResponse);
            return;
        }

        // Registering the stream lets cancelLocal close it from the cancelling thread, which makes
        // the blocked read below fail or end.
        try (InputStream targetResponseStream = targetResponse.body()) {
            requestContext.registerUpstreamStream(targetResponseStream);

            int status = targetResponse.statusCode();
            if (OlapLoggers.AI_REQUEST.isDebugEnabled()) {
                OlapLoggers.AI_REQUEST.debug("[AI] [session:%s] response status %s".formatted(sessionId, status));
            }

            // Copies the status and the non-hop-by-hop headers. flushBuffer then commits the
            // response, after which the error helpers no longer send anything.
            httpResponse.setStatus(status);
            targetResponse.headers().map().forEach((name, values) -> {
                if (!HOP_BY_HOP_HEADERS.contains(name.toLowerCase())) {
                    values.forEach(v -> httpResponse.addHeader(name, v));
                }
            });

            // Asks buffering reverse proxies to pass each chunk straight through.
            httpResponse.setHeader("X-Accel-Buffering", "no");
            httpResponse.flushBuffer();

            OutputStream httpResponseStream = httpResponse.getOutputStream();
            // Copies in 8 KiB chunks and flushes each one so the client sees output as it streams.
            // Cancellation is checked after each read, so a chunk read after cancel is dropped.
            byte[] buffer = new byte[8 * 1024];
            int bytesRead;
            while ((bytesRead = targetResponseStream.read(buffer)) != -1) {
                if (requestContext.isCancelled()) {
                    OlapLoggers.AI_REQUEST.info("[AI] [session:%s] request cancelled : stream interrupted".formatted(sessionId));
                    break;
                }
                httpResponseStream.write(buffer, 0, bytesRead);
                httpResponseStream.flush();
                httpResponse.flushBuffer();
            }
            httpResponseStream.flush();
        } catch (IOException | RuntimeException e) {
            // Closing the stream on cancel raises an exception here, so that case is logged at
            // info rather than as an error.
            if (requestContext.isCancelled()) {
                OlapLoggers.AI_REQUEST.info("[AI] [session:%s] streaming interrupted on cancel : %s".formatted(sessionId, e.getMessage()), e);
            } else {
                OlapLoggers.AI_REQUEST.error("[AI] [session:%s] streaming error : %s".formatted(sessionId, e.getMessage()), e);
            }
            sendErrorQuietly(httpResponse);
        } finally {
            OlapLoggers.AI_REQUEST.info("[AI] [session:%s] forwarding request to %s completed".formatted(sessionId, httpRequest.getRequestURI()));

            // Clears the registration so a later cancel does not close a stream that has already
            // been released.
            requestContext.registerUpstreamStream(null);
            requestContext.markAsDone();
        }
    }

    /**
     * Sets the bearer token and sends the provider's JWKS alongside it in the X-JWKS header.
     */
    public static void addAuthTokenHeaders(HttpRequest.Builder builder, @Nullable MCPKeyProvider keys, String tokenS) {
        builder.header("Authorization", "Bearer " + tokenS);
        builder.header("X-JWKS", keys.getJWKS());
    }

    /**
     * Sends 502 with "AI_CONNECTION_ERROR" only when the response is not yet committed. An
     * IOException from sendError is swallowed.
     */
    private static void sendConnectErrorQuietly(HttpServletResponse httpResponse) {
        try {
            if (!httpResponse.isCommitted()) {
                httpResponse.sendError(HttpServletResponse.SC_BAD_GATEWAY, "AI_CONNECTION_ERROR");
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Same as above, but with a generic message for all non-connect failures.
     */
    private static void sendErrorQuietly(HttpServletResponse httpResponse) {
        try {
            if (!httpResponse.isCommitted()) {
                httpResponse.sendError(HttpServletResponse.SC_BAD_GATEWAY, "AI processing error");
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * This processor writes the servlet response itself and never builds a GviResponse, so
     * reaching any of these four factories means a call path that AI requests are not meant to
     * take.
     */
    @Override
    protected GviResponse createSuccessResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, IcCubeGviServerRequestReply reply) {
        throw new RuntimeException("internal error : inconsistent createSuccessResponse usage");
    }

    @Override
    protected GviResponse createCancelledResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, boolean onTimeout, @Nullable String info) {
        throw new RuntimeException("internal error : inconsistent createCancelledResponse usage");
    }

    @Override
    protected GviResponse createExceptionResponseEx(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request, Throwable e) {
        throw new RuntimeException("internal error : inconsistent createExceptionResponseEx usage");
    }

    @Override
    protected GviResponse createMissingReplyResponse(IcCubeGviServerRequestContext requestContext, IcCubeGviServerRequest request) {
        throw new RuntimeException("internal error : inconsistent createMissingReplyResponse usage");
    }

    /**
     * Paths that are not conversation message paths, and fake-agent mode, cancel locally right
     * away. Otherwise, for example, "/conversations/42/messages" posts to server +
     * "/conversations/42/cancel" asynchronously. When that completes, with success, error or the
     * 10 s timeout, the callback waits the grace period and cancels locally unless the request is
     * already done.
     */
    protected void cancel(Thread worker, String sessionId, AIServerRequestContext requestContext) {
        String path = requestContext.getRequest().getHttpRequest().getPathInfo();

        String pathC = asCancelPath(path);
        if (pathC == null || fakeAgent != null) {
            cancelLocal(worker, sessionId, requestContext);
            //noinspection UnnecessaryReturnStatement
            return;
        }

        try {
            URI uri = URI.create(this.server + pathC);

            OlapLoggers.AI_REQUEST.info("[AI] [session:%s] cancel requested - notifying the AI server %s ".formatted(sessionId, uri));

            String devTokenS = MCPUtils.getDevTokenS();
            // A non-blank dev token takes precedence over a freshly created token with cancel
            // claims.
            String tokenS = !CdStringUtils.isNullOrBlank(devTokenS) ? devTokenS : MCPToken.create(keys, MCPTokenClaimsSet.createForCancel());
            HttpRequest req = HttpRequest
                    .newBuilder(uri)
                    .timeout(Duration.ofSeconds(10))
                    .POST(HttpRequest.BodyPublishers.noBody())
                    .header("Authorization", "Bearer " + tokenS)
                    .build();

            // sendAsync keeps the status manager's caller from blocking. orTimeout bounds the
            // notification at 10 s, and the callback runs in both the success and the error case.
            client
                    .sendAsync(req, HttpResponse.BodyHandlers.discarding())
                    .orTimeout(10, TimeUnit.SECONDS)
                    .whenCompleteAsync((response, err) -> {
                        if (err != null) {
                            OlapLoggers.AI_REQUEST.info("[AI] [session:%s] cancel requested - AI server notification error".formatted(sessionId), err);
                        } else {
                            OlapLoggers.AI_REQUEST.info("[AI] [session:%s] cancel requested - AI server notification completed %s".formatted(sessionId, response.statusCode()));
                        }

                        if (waitForNaturalTermination(worker, requestContext)) {
                            OlapLoggers.AI_REQUEST.info("[AI] [session:%s] cancel requested - thread naturally completed %s ".formatted(sessionId, worker.getName()));
                            return;
                        }

                        cancelLocal(worker, sessionId, requestContext);
                    }, CANCEL_EXECUTOR);
        } catch (Exception e) {
            OlapLoggers.AI_REQUEST.info("[AI] [session:%s] cancel requested - AI server notification error %s ".formatted(sessionId, server), e);
            cancelLocal(worker, sessionId, requestContext);
        }
    }

    /**
     * Does not call Thread.interrupt. It sets the cancelled flag and closes the registered
     * upstream stream, so the copy loop either fails on read or sees the flag and stops.
     */
    protected void cancelLocal(Thread worker, String sessionId, AIServerRequestContext requestContext) {
        OlapLoggers.AI_REQUEST.info("[AI] [session:%s] cancel requested - interrupting the thread %s ".formatted(sessionId, worker.getName()));
        requestContext.markAsCancelled();
        requestContext.closeUpstreamStreamQuietly();
    }

    /**
     * Sleeps once for the grace period rather than polling; an interruption only shortens the
     * wait. It then reports done or cancelled.
     */
    private static boolean waitForNaturalTermination(Thread worker, AIServerRequestContext requestContext) {
        try {
            Thread.sleep(CANCEL_GRACE_PERIOD.toMillis());
        } catch (InterruptedException ignored) {
        }

        return requestContext.isDone();
    }

    /**
     * Returns null for a null or non-matching path; "/conversations/a1/messages/stream" becomes
     * "/conversations/a1/cancel".
     */
    @Nullable
    public static String asCancelPath(String path) {
        if (path == null) {
            return null;
        }

        Matcher matcher = CONVERSATION_MESSAGES_PATTERN.matcher(path);
        if (!matcher.matches()) {
            return null;
        }

        return "/conversations/" + matcher.group(1) + "/cancel";
    }
}
