package rallemex.iccube.request.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import rallemex.iccube.cluster.master.request.M_NoCancellingRequestManager;
import rallemex.iccube.cluster.master.request.M_NoTimeoutRequestManager;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.request.request.IcCubeRequest;
import rallemex.iccube.request.request.IcCubeRequestCategory;
import rallemex.iccube.request.request.IcCubeRequestCompletionFuture;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.request.request.IcCubeRequestReply;
import rallemex.iccube.request.task.IcCubeTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

class IcCubeRequestStatusManagerTest {

    static class Request extends IcCubeRequest {
        private final Map<String, Object> props;

        Request(Map<String, Object> props) {
            super(OlapRequestId.next(OlapRequestType.UNKNOWN));
            this.props = props;
        }

        @Override public Long getLongProperty(String name) { return (Long) props.get(name); }
        @Override public String getProperty(String name) { return (String) props.get(name); }
        @Override public String getSchema() { return "Sales"; }
        @Override public String getMdxForCancelReport() { return null; }
        @Override public boolean isUiMonitored() { return true; }
        @Override public IcCubeRequestCategory getCategory() { return IcCubeRequestCategory.GVI; }
        @Override public IcCubeRequestKind getKind() { return IcCubeRequestKind.MDX; }
        @Override public String getInternalTypeName() { return "test"; }
        @Override public String getUserFriendlyTypeName() { return "test"; }
        @Override public Logger getLogger() { return Logger.getLogger("test"); }
        @Override public String getLoggerInfo() { return "test"; }
    }

    static class Reply extends IcCubeRequestReply {
        Reply(IcCubeRequest request) { super(request); }
        @Override public boolean hasResponse() { return true; }
        @Override public boolean isMdxOnError() { return false; }
    }

    private static IcCubeRequestStatusManager manager() {
        return new IcCubeRequestStatusManager(false, M_NoCancellingRequestManager.INSTANCE, M_NoTimeoutRequestManager.INSTANCE);
    }

    private static Request gvi(long timestamp, String widget) {
        return new Request(Map.of("timestamp", timestamp, "windowUId", "w1", "widgetUId", widget));
    }

    @Test
    void requestLifeCycleAndCancel() {
        final IcCubeRequestStatusManager manager = manager();
        final Request request = gvi(1L, "a");
        manager.onRequestReceived("s1", "joe", null, request);
        manager.onRequestProcessingStarted(request);
        final IcCubeTask<Request> task = new IcCubeTask<>(request, "t", null) { };
        final IcCubeRequestCompletionFuture completion = manager.onRequestTasksGenerated(request, List.of(task));
        assertEquals(IcCubeRequestState.PROCESSING_TASKS, manager.getRequestStatus(request.getClientUUID()).getState());

        // the processing thread sees the cancel
        IcCubeRequest.assertNotCancelled("before");
        assertTrue(manager.cancelRequestEx(request.getClientUUID()));
        assertFalse(manager.cancelRequestEx(request.getClientUUID()));
        assertThrows(CancellationException.class, () -> IcCubeRequest.assertNotCancelled("after"));

        manager.onRequestTaskDone(task);
        assertTrue(completion.isDone());
        final IcCubeRequestStateEx state = manager.onRequestProcessingCompleted("s1", request, new Reply(request));
        assertEquals(IcCubeRequestState.COMPLETED_ON_CANCELLED, state.state);
        assertFalse(manager.isActive(request.getClientUUID()));
        assertEquals(1, manager.getAllSortedCompletedRequestStatus().size());
        IcCubeRequest.assertNotCancelled("no more request on this thread");

        // an error reported on the reply ends the request on error
        final Request failing = gvi(2L, "a");
        manager.onRequestReceived("s1", "joe", null, failing);
        final Reply reply = new Reply(failing);
        reply.reportTaskException(manager, new IllegalStateException("boom"));
        assertEquals(1, manager.getErrors(failing.getClientUUID()).size());
        assertEquals(IcCubeRequestState.COMPLETED_ON_ERROR, manager.onRequestProcessingCompleted("s1", failing, reply).state);
        assertEquals(2, manager.getTotalOtherRequestCount() + manager.getTotalMdxRequestCount());
    }

    @Test
    void newerGviRequestCancelsOlderOfSameWidgetOnly() {
        final IcCubeRequestStatusManager manager = manager();
        final Request older = gvi(10L, "a");
        final Request otherWidget = gvi(10L, "b");
        final Request newer = gvi(20L, "a");
        manager.onRequestReceived("s1", "joe", null, older);
        manager.onRequestReceived("s1", "joe", null, otherWidget);
        manager.onRequestReceived("s2", "joe", null, gvi(5L, "a"));
        manager.onRequestReceived("s1", "joe", null, newer);

        manager.autoCancelGviRequests(newer.getClientUUID(), "s1", 20L, "w1", null, "a");

        assertEquals(IcCubeRequestState.CANCELLING, manager.getRequestStatus(older.getClientUUID()).getState());
        assertEquals(IcCubeRequestState.RECEIVED, manager.getRequestStatus(otherWidget.getClientUUID()).getState());
        assertEquals(IcCubeRequestState.RECEIVED, manager.getRequestStatus(newer.getClientUUID()).getState());
        // other session untouched; an explicit cancel of the window (any widget) takes the other widget
        assertEquals(1, manager.getAllSortedActiveRequestStatus(null).stream().filter(s -> s.getState() == IcCubeRequestState.CANCELLING).count());
        manager.cancelGviRequests(newer.getClientUUID(), "s1", 20L, "w1", null, null);
        assertEquals(IcCubeRequestState.CANCELLING, manager.getRequestStatus(otherWidget.getClientUUID()).getState());
        assertNull(manager.getActiveDependentRequestStatus(null));
    }
}
