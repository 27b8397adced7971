package rallemex.iccube.request.log;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.Nullable;

/**
 * Server-wide unique id of a request (a counter), with the type it came through and the UUID the
 * client gave it, if any. The id of the request a thread is handling is kept per thread.
 */
public final class OlapRequestId {

    private static final AtomicLong COUNTER = new AtomicLong();

    private static final ThreadLocal<OlapRequestId> THREAD_REQUEST_ID = new ThreadLocal<>();

    private final long id;
    private final OlapRequestType type;
    @Nullable
    private final String clientUUID;

    private OlapRequestId(long id, OlapRequestType type, @Nullable String clientUUID) {
        this.id = id;
        this.type = type;
        this.clientUUID = clientUUID;
    }

    public static OlapRequestId next(OlapRequestType type) {
        return next(type, null);
    }

    public static OlapRequestId next(OlapRequestType type, @Nullable String clientUUID) {
        return new OlapRequestId(COUNTER.incrementAndGet(), type, clientUUID);
    }

    public static void setThreadRequestId(@Nullable OlapRequestId requestId) {
        if (requestId == null) {
            THREAD_REQUEST_ID.remove();
        } else {
            THREAD_REQUEST_ID.set(requestId);
        }
    }

    /**
     * The id set for the current thread (a new one when none is set), carrying clientUUID when
     * given.
     */
    public static OlapRequestId getThreadRequestId(@Nullable String clientUUID) {
        OlapRequestId current = THREAD_REQUEST_ID.get();
        if (current == null) {
            return next(OlapRequestType.UNKNOWN, clientUUID);
        }
        if (clientUUID != null && !clientUUID.equals(current.clientUUID)) {
            return new OlapRequestId(current.id, current.type, clientUUID);
        }
        return current;
    }

    public long getId() {
        return id;
    }

    public OlapRequestType getType() {
        return type;
    }

    @Nullable
    public String getClientUUID() {
        return clientUUID;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OlapRequestId that && that.id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return type + "-" + id + (clientUUID != null ? " (" + clientUUID + ")" : "");
    }
}
