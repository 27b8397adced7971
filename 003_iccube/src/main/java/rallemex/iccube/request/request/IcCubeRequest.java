package rallemex.iccube.request.request;

import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.request.status.IcCubeActiveRequestManager;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A request received by the server (GVI, GWT, XMLA, UX, AI, MCP, ...) as followed by the request
 * status manager: its id, the UUID the client gave it (a new one when none) and what it is about.
 * The status manager marks the request as cancelling; the request being processed by a thread is
 * known to that thread so that long-running code can check it (assertNotCancelled).
 */
public abstract class IcCubeRequest {

    private static final ThreadLocal<IcCubeRequest> CURRENT = new ThreadLocal<>();

    private final OlapRequestId requestId;
    private final String clientUUID;
    private final Date startDate = new Date();

    private volatile boolean cancelling;

    protected IcCubeRequest(OlapRequestId requestId) {
        this.requestId = requestId;
        final String uuid = requestId.getClientUUID();
        this.clientUUID = uuid != null ? uuid : UUID.randomUUID().toString();
    }

    /**
     * Throws a CancellationException when the request processed by the current thread is being
     * cancelled; message tells where.
     */
    public static void assertNotCancelled(String message) {
        final IcCubeRequest request = CURRENT.get();
        if (request != null && request.cancelling) {
            throw new CancellationException("request [" + request.clientUUID + "] cancelled : " + message);
        }
    }

    /**
     * The current thread works (from now on) for that request (null: for none).
     */
    public static void setCurrentRequest(@Nullable IcCubeRequest request) {
        if (request == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(request);
        }
    }

    public void markAsCancelling() {
        cancelling = true;
    }

    public boolean isCancelling() {
        return cancelling;
    }

    public OlapRequestId getRequestId() {
        return requestId;
    }

    public String getClientUUID() {
        return clientUUID;
    }

    public Date getStartDate() {
        return startDate;
    }

    @Nullable
    public OlapChattyRequest isChattyRequest() {
        return null;
    }

    @Nullable
    public OlapRequestVerbosity getVerbosity() {
        return null;
    }

    @Nullable
    public String getTrackingInfo() {
        return null;
    }

    public boolean isLoadMonitoring() {
        return false;
    }

    /**
     * Whether the request is followed by the request timeout monitoring.
     */
    public boolean isMonitoredForTimeout() {
        return false;
    }

    public IcCubeRequestType getRequestType() {
        return IcCubeRequestType.OTHER;
    }

    @Nullable
    public Boolean getBooleanProperty(String name) {
        return null;
    }

    @Nullable
    public Long getLongProperty(String name) {
        return null;
    }

    @Nullable
    public String getProperty(String name) {
        return null;
    }

    /**
     * The widget of the client dashboard the request comes from (from the GVI request properties
     * timestamp, windowUId, requestScope, widgetUId and noAutoCancel); null when unknown.
     */
    @Nullable
    public IcCubeActiveRequestManager.GviInfo getGviInfo(String sessionUUID) {
        final Long timestamp = getLongProperty("timestamp");
        final String windowUid = getProperty("windowUId");
        final String widgetUid = getProperty("widgetUId");
        if (timestamp == null || windowUid == null || widgetUid == null) {
            return null;
        }
        final Boolean noAutoCancel = getBooleanProperty("noAutoCancel");
        return new IcCubeActiveRequestManager.GviInfo(sessionUUID, clientUUID, timestamp, windowUid, getProperty("requestScope"), widgetUid, noAutoCancel != null && noAutoCancel);
    }

    @Nullable
    public abstract String getSchema();

    @Nullable
    public abstract String getMdxForCancelReport();

    /**
     * Whether the request is listed in the request monitoring.
     */
    public abstract boolean isUiMonitored();

    public abstract IcCubeRequestCategory getCategory();

    public abstract IcCubeRequestKind getKind();

    public abstract String getInternalTypeName();

    public abstract String getUserFriendlyTypeName();

    public abstract Logger getLogger();

    public abstract String getLoggerInfo();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + requestId + "]";
    }
}
