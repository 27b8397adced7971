/*
 * Simulates the AI server in memory. handle reads the path and the JSON body, then dispatches to a
 * health check, conversation creation, a recents listing, or a per-conversation action under
 * /conversations/{id}/{action}. Conversations live in a concurrent map keyed by a random id, and
 * every lookup also requires a matching scope. The messages action streams the user's text back
 * word by word as server-sent events. Leading directives in the message can add a delay or change
 * the chunk pace. A reply can be cancelled through a conversation flag or the caller's supplier. A
 * completed reply is recorded in the history and bumps the conversation version, which the next
 * message must quote.
 */
package rallemex.iccube.server.ai;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import rallemex.common.utils.CdStringUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class FakeAIAgent {

    /**
     * Default pause between streamed words, which a chunk:N directive can replace.
     */
    private static final long CHUNK_DELAY_MS = 30;

    /**
     * stream applies these with lookingAt, so only directives at the start of the message count.
     */
    private static final Pattern DELAY_PATTERN = Pattern.compile("\\s*delay:(\\d+)");
    private static final Pattern CHUNK_PATTERN = Pattern.compile("\\s*chunk:(\\d+)");

    /**
     * Shared by all requests, which may run on different threads, so a concurrent map is used.
     */
    private final Map<String, Conversation> conversations = new ConcurrentHashMap<>();

    public void handle(HttpServletRequest request, HttpServletResponse response, BooleanSupplier cancelled) throws IOException {
        String path = request.getPathInfo() != null ? request.getPathInfo() : "";
        String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // An empty or blank body is read as an empty object; a malformed body makes Gson throw out
        // of handle.
        JsonObject json = CdStringUtils.isNotNullAndNotBlank(body) ? new Gson().fromJson(body, JsonObject.class) : new JsonObject();

        // scope defaults to "", and every lookup below filters on it, which keeps each scope's
        // conversations apart.
        String scope = json.has("scope") ? json.get("scope").getAsString() : "";

        if (path.equals("/health")) {
            sendJson(response, 200, Map.of("status", "ok"));
            return;
        }

        if (path.equals("/conversations")) {
            String agentId = json.has("agentId") ? json.get("agentId").getAsString() : "";
            Conversation conversation = new Conversation(scope, agentId);
            conversations.put(conversation.id, conversation);
            sendJson(response, 201, conversation.asResponse());
            return;
        }

        if (path.equals("/conversations/recents")) {
            // With no limit every match is returned; a negative limit is clamped to 0 and yields
            // an empty list. Results are ordered by the updatedAt string, highest first.
            int limit = json.has("limit") ? json.get("limit").getAsInt() : Integer.MAX_VALUE;
            sendJson(response, 200, conversations.values().stream()
                    .filter(c -> c.scope.equals(scope))
                    .sorted(Comparator.comparing((Conversation c) -> c.updatedAt).reversed())
                    .limit(Math.max(limit, 0))
                    .map(Conversation::asResponse)
                    .toList());
            return;
        }

        // Any path outside /conversations gets 202 with no body.
        if (!path.startsWith("/conversations/")) {
            response.setStatus(HttpServletResponse.SC_ACCEPTED);
            return;
        }

        // path: /conversations/{id}/{action}
        String[] parts = path.split("/");
        // "/conversations/abc/history".split("/") gives ["", "conversations", "abc", "history"],
        // so parts[2] is the id and parts[3] the action; "/conversations/abc" has only 3 parts and
        // finds nothing.
        Conversation found = parts.length > 3 ? conversations.get(parts[2]) : null;
        // A conversation that belongs to another scope is treated as missing.
        Conversation conversation = (found != null && found.scope.equals(scope)) ? found : null;
        String action = parts.length > 3 ? parts[3] : "";

        // Handled before the not-found check so that a missing conversation is reported inside the
        // event stream with status 200, not as a 404.
        if (action.equals("messages")) {
            int version = json.has("version") ? json.get("version").getAsInt() : -1;
            String message = json.has("message") ? json.get("message").getAsString() : "";
            stream(response, conversation, version, message, cancelled);
            return;
        }

        if (conversation == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // Any action other than the named ones, such as a cancel, falls to default and stops the
        // running message.
        switch (action) {
            case "name" -> sendJson(response, 200, conversation.asInfo());
            case "history" -> sendJson(response, 200, Map.of("conversationInfo", conversation.asInfo(), "history", conversation.history));
            // Without a caption field the rename still answers 202 but changes nothing.
            case "rename" -> {
                if (json.has("caption")) {
                    conversation.caption = json.get("caption").getAsString();
                    conversation.withCaption = true;
                }
                response.setStatus(HttpServletResponse.SC_ACCEPTED);
            }
            case "delete" -> {
                conversations.remove(conversation.id);
                response.setStatus(HttpServletResponse.SC_ACCEPTED);
            }
            default -> {
                if (conversation.running) {
                    conversation.cancelRequested = true;
                    response.setStatus(HttpServletResponse.SC_ACCEPTED);
                } else {
                    sendJson(response, 404, Map.of("error", "no_active_run", "message", "No in-flight message for this conversation"));
                }
            }
        }
    }

    /**
     * Stream errors are sent as "error" events followed by "done", because the 200 status is set
     * before any check.
     */
    private static void stream(HttpServletResponse response, @Nullable Conversation conversation, int version, String message, BooleanSupplier cancelled) throws IOException {
        response.setStatus(200);
        response.setContentType("text/event-stream");
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();

        if (conversation == null) {
            out.print("event: error\ndata: conversation_not_found\n\n");
            out.print("event: done\ndata: [DONE]\n\n");
            out.flush();
            return;
        }

        // The client must send the current version, which starts at 1; after one completed reply
        // it is 2, so resending 1 yields "version_error: 1 expected 2".
        if (version != conversation.version) {
            out.print("event: error\ndata: version_error: " + version + " expected " + conversation.version + "\n\n");
            out.print("event: done\ndata: [DONE]\n\n");
            out.flush();
            return;
        }

        // running lets the default action see an active run; clearing cancelRequested stops an
        // earlier cancel from killing this one.
        conversation.running = true;
        conversation.cancelRequested = false;
        try {
            BooleanSupplier isCancelled = () -> conversation.cancelRequested || cancelled.getAsBoolean();

            // An early comment line commits the headers so the client sees the stream open before
            // any delay.
            out.print(": keep alive\n\n");
            out.flush();
            response.flushBuffer();

            // leading "delay:N" (seconds) and "chunk:N" (ms) directives control the simulated reply timing
            long delayMs = 0;
            long chunkDelayMs = CHUNK_DELAY_MS;
            String reply = message;
            // Strips directives repeatedly in any order, and a repeated one overrides the earlier
            // value; "delay:2 chunk:10 hi there" gives delayMs 2000, chunkDelayMs 10 and reply "hi
            // there".
            while (true) {
                Matcher delayMatcher = DELAY_PATTERN.matcher(reply);
                Matcher chunkMatcher = CHUNK_PATTERN.matcher(reply);
                if (delayMatcher.lookingAt()) {
                    delayMs = Long.parseLong(delayMatcher.group(1)) * 1000L;
                    reply = reply.substring(delayMatcher.end());
                } else if (chunkMatcher.lookingAt()) {
                    chunkDelayMs = Long.parseLong(chunkMatcher.group(1));
                    reply = reply.substring(chunkMatcher.end());
                } else {
                    break;
                }
            }
            reply = reply.stripLeading();

            // Waits in 100 ms steps, checking for cancel each time, and sends a keep-alive every
            // 5000 ms; delay:12 sends them at 5000 and 10000 ms.
            for (long waitedMs = 0; waitedMs < delayMs && !isCancelled.getAsBoolean(); waitedMs += 100) {
                if (waitedMs > 0 && waitedMs % 5000 == 0) {
                    out.print(": keep alive\n\n");
                    out.flush();
                    response.flushBuffer();
                }
                sleep(100);
            }

            // The lookbehind split keeps each trailing space with its word, so "hi there" streams
            // as "hi " then "there".
            for (String word : reply.split("(?<= )")) {
                // A cancelled reply reports the unchanged version and ends without touching the
                // history.
                if (isCancelled.getAsBoolean()) {
                    out.print("event: version\ndata: " + conversation.version + "\n\n");
                    out.print("event: error\ndata: cancelled\n\n");
                    out.print("event: done\ndata: [DONE]\n\n");
                    out.flush();
                    return;
                }
                out.print("data: " + new Gson().toJson(Map.of("delta", word)) + "\n\n");
                out.flush();
                response.flushBuffer();
                sleep(chunkDelayMs);
            }

            // The history stores the full message including its directives, but only the stripped
            // reply.
            conversation.onMessage(message, reply);
        } finally {
            // Cleared in finally so that a write failure cannot leave the conversation marked as
            // running.
            conversation.running = false;
        }

        // Reached only after a full reply; the version sent is the one onMessage has just
        // incremented.
        out.print("event: version\ndata: " + conversation.version + "\n\n");
        out.print("event: stats\ndata: " + new Gson().toJson(Map.of(
                "llmCallsCount", 1, "inputTokensCount", 0, "outputTokensCount", 0,
                "toolsCallsCount", 0, "inputCost", 0, "outputCost", 0)) + "\n\n");
        out.print("event: done\ndata: [DONE]\n\n");
        out.flush();
    }

    /**
     * Restores the interrupt flag instead of throwing, so callers simply continue their loops.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private static void sendJson(HttpServletResponse response, int status, Object value) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print(new Gson().toJson(value));
    }

    /**
     * Fields are volatile because other request threads read and cancel a conversation while it
     * streams; onMessage is synchronized so that its several updates happen together.
     */
    private static class Conversation {
        final String id = UUID.randomUUID().toString();
        final String scope;
        final String agentId;
        final String createdAt = Instant.now().toString();
        volatile String updatedAt = createdAt;
        volatile boolean withCaption;
        volatile String caption = "...";
        volatile int version = 1;
        volatile boolean running;
        volatile boolean cancelRequested;
        final List<Map<String, Object>> history = Collections.synchronizedList(new ArrayList<>());

        Conversation(String scope, String agentId) {
            this.scope = scope;
            this.agentId = agentId;
        }

        synchronized void onMessage(String message, String reply) {
            String now = Instant.now().toString();
            history.add(Map.of("role", "user", "text", message, "timestamp", now));
            history.add(Map.of("role", "assistant", "text", reply, "timestamp", now));
            if (!withCaption) {
                // The first completed message sets the caption unless a rename came earlier; a
                // 50-character message gives its first 40 characters plus "...".
                caption = message.length() > 40 ? message.substring(0, 40) + "..." : message;
                withCaption = true;
            }
            updatedAt = now;
            // Incremented once per completed reply, which is why each message must quote the
            // version it saw.
            version++;
        }

        Map<String, Object> asInfo() {
            return Map.of("version", version, "id", id, "withCaption", withCaption, "caption", caption);
        }

        Map<String, Object> asResponse() {
            return Map.of("version", version, "id", id, "agentId", agentId, "createdAt", createdAt, "updatedAt", updatedAt, "caption", caption);
        }
    }
}
