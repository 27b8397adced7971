package rallemex.iccube.request.status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * The requests being processed, by client UUID, and the GVI ones to cancel when a newer request
 * comes from the same dashboard widget.
 */
public class IcCubeActiveRequestManager {

    private final Map<String, IcCubeActiveRequestStatus> actives = new ConcurrentHashMap<>();

    void add(IcCubeActiveRequestStatus status) {
        actives.put(status.getRequestUUID(), status);
    }

    @Nullable
    IcCubeActiveRequestStatus remove(String uuid) {
        return actives.remove(uuid);
    }

    @Nullable
    IcCubeActiveRequestStatus get(String uuid) {
        return actives.get(uuid);
    }

    List<IcCubeActiveRequestStatus> getAll() {
        return new ArrayList<>(actives.values());
    }

    /**
     * The active requests of the same session (any session when session-less) and window sent
     * before timestamp, but the one with clientUUID; a null scope or widget matches any, else they
     * must be equal. With auto, only the requests of the same widget and scope that accept it.
     */
    List<IcCubeActiveRequestStatus> getGviRequestsToCancel(boolean sessionLess, String clientUUID, String sessionUUID, long timestamp,
                                                           String windowUid, @Nullable String requestScope, @Nullable String widgetUid, boolean auto) {
        final List<IcCubeActiveRequestStatus> matches = new ArrayList<>();
        for (IcCubeActiveRequestStatus status : actives.values()) {
            final GviInfo info = status.getGviInfo();
            if (info == null || clientUUID.equals(info.getClientUUID()) || info.getTimestamp() >= timestamp) {
                continue;
            }
            if (!sessionLess && !sessionUUID.equals(info.getSessionUUID())) {
                continue;
            }
            if (!windowUid.equals(info.getWindowUid())) {
                continue;
            }
            if (auto) {
                if (info.isNoAutoCancel() || !Objects.equals(requestScope, info.getRequestScope()) || !Objects.equals(widgetUid, info.getWidgetUid())) {
                    continue;
                }
            } else {
                if ((requestScope != null && !requestScope.equals(info.getRequestScope())) || (widgetUid != null && !widgetUid.equals(info.getWidgetUid()))) {
                    continue;
                }
            }
            matches.add(status);
        }
        return matches;
    }

    /**
     * Where a GVI (or UX) request comes from: the session, the request, the client timestamp, the
     * dashboard window, the request scope and the widget.
     */
    public static class GviInfo {

        private final String sessionUUID;
        private final String clientUUID;
        private final long timestamp;
        private final String windowUid;
        @Nullable
        private final String requestScope;
        @Nullable
        private final String widgetUid;
        private final boolean noAutoCancel;

        public GviInfo(String sessionUUID, String clientUUID, long timestamp, String windowUid, @Nullable String requestScope, @Nullable String widgetUid, boolean noAutoCancel) {
            this.sessionUUID = sessionUUID;
            this.clientUUID = clientUUID;
            this.timestamp = timestamp;
            this.windowUid = windowUid;
            this.requestScope = requestScope;
            this.widgetUid = widgetUid;
            this.noAutoCancel = noAutoCancel;
        }

        public String getSessionUUID() {
            return sessionUUID;
        }

        public String getClientUUID() {
            return clientUUID;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getWindowUid() {
            return windowUid;
        }

        @Nullable
        public String getRequestScope() {
            return requestScope;
        }

        @Nullable
        public String getWidgetUid() {
            return widgetUid;
        }

        public boolean isNoAutoCancel() {
            return noAutoCancel;
        }
    }
}
