package rallemex.iccube.request.status;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorCode;
import rallemex.common.exception.ICdException;
import rallemex.iccube.cluster.master.request.M_CancellingRequestManager;
import rallemex.iccube.cluster.master.request.M_TimeoutRequestManager;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.request.IcCubeRequest;
import rallemex.iccube.request.request.IcCubeRequestCompletionFuture;
import rallemex.iccube.request.request.IcCubeRequestReply;
import rallemex.iccube.request.task.IcCubeTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.Nullable;

/**
 * Follows every request from its reception to its completion: the active ones (cancellable) and
 * the latest completed ones, with their details and errors, plus the request counters since
 * startup. The request being processed is made known to the thread processing it (see
 * IcCubeRequest.assertNotCancelled).
 */
@SuppressWarnings("rawtypes")
public class IcCubeRequestStatusManager {

    /**
     * How many completed requests are kept for the request monitoring.
     */
    static final int MAX_COMPLETED = 256;

    private final boolean sessionLess;
    private final M_CancellingRequestManager cancellingRequestManager;
    private final M_TimeoutRequestManager timeoutRequestManager;

    private final IcCubeActiveRequestManager actives = new IcCubeActiveRequestManager();
    private final Deque<IcCubeRequestStatus> completed = new ArrayDeque<>();

    private volatile boolean shutdown;

    private final AtomicLong gwtRequestCount = new AtomicLong();
    private final AtomicLong gviRequestCount = new AtomicLong();
    private final AtomicLong xmlaRequestCount = new AtomicLong();
    private final AtomicLong otherRequestCount = new AtomicLong();

    private final AtomicLong totalLoadRequestCount = new AtomicLong();
    private final AtomicLong totalLoadRequestTime = new AtomicLong();
    private final AtomicLong totalMdxRequestCount = new AtomicLong();
    private final AtomicLong totalMdxRequestTime = new AtomicLong();
    private final AtomicLong totalOtherRequestCount = new AtomicLong();
    private final AtomicLong totalOtherRequestTime = new AtomicLong();

    /**
     * Session-less: every request comes with a new session, so GVI cancelling ignores sessions.
     */
    public IcCubeRequestStatusManager(boolean sessionLess, M_CancellingRequestManager cancellingRequestManager, M_TimeoutRequestManager timeoutRequestManager) {
        this.sessionLess = sessionLess;
        this.cancellingRequestManager = cancellingRequestManager;
        this.timeoutRequestManager = timeoutRequestManager;
    }

    public M_CancellingRequestManager getCancellingRequestManager() {
        return cancellingRequestManager;
    }

    public M_TimeoutRequestManager getTimeoutRequestManager() {
        return timeoutRequestManager;
    }

    // ---- life-cycle of a request

    public void onRequestReceived(String sessionUUID, @Nullable String userName, @Nullable OlapTenant tenant, IcCubeRequest request) {
        onRequestReceived(sessionUUID, userName, tenant, request, null, null);
    }

    public void onRequestReceived(String sessionUUID, @Nullable String userName, @Nullable OlapTenant tenant, IcCubeRequest request, @Nullable String fromPrintingJob) {
        onRequestReceived(sessionUUID, userName, tenant, request, fromPrintingJob, null);
    }

    /**
     * onCancel is run (in the cancelling thread) when the request is cancelled.
     */
    public void onRequestReceived(String sessionUUID, @Nullable String userName, @Nullable OlapTenant tenant, IcCubeRequest request, Runnable onCancel) {
        onRequestReceived(sessionUUID, userName, tenant, request, null, onCancel);
    }

    private void onRequestReceived(String sessionUUID, @Nullable String userName, @Nullable OlapTenant tenant, IcCubeRequest request,
                                   @Nullable String fromPrintingJob, @Nullable Runnable onCancel) {
        switch (request.getCategory()) {
            case GWT -> gwtRequestCount.incrementAndGet();
            case GVI -> gviRequestCount.incrementAndGet();
            case XMLA -> xmlaRequestCount.incrementAndGet();
            default -> otherRequestCount.incrementAndGet();
        }
        final IcCubeActiveRequestStatus status = new IcCubeActiveRequestStatus(sessionUUID, userName, tenant, request, fromPrintingJob, onCancel);
        actives.add(status);
        if (shutdown) {
            status.cancel(false, "server shutdown");
        }
    }

    public void onRequestProcessingStarted(IcCubeRequest request) {
        IcCubeRequest.setCurrentRequest(request);
        final IcCubeActiveRequestStatus status = actives.get(request.getClientUUID());
        if (status != null && !status.isCancelling()) {
            status.setState(IcCubeRequestState.PROCESSING_STARTED);
        }
    }

    public IcCubeRequestCompletionFuture onRequestTasksGenerated(IcCubeRequest request, List<? extends IcCubeTask> tasks) {
        final IcCubeActiveRequestStatus status = actives.get(request.getClientUUID());
        if (status == null) {
            return new IcCubeRequestCompletionFuture(0);
        }
        if (!status.isCancelling()) {
            status.setState(IcCubeRequestState.PROCESSING_TASKS);
        }
        return status.onTasksGenerated((List) tasks);
    }

    public void onRequestTaskSubmitted(IcCubeTask task, Future future) {
        final IcCubeActiveRequestStatus status = actives.get(task.getRequestClientUUID());
        if (status != null) {
            status.onTaskSubmitted(task, future);
        }
    }

    /**
     * Called by the thread about to run the task.
     */
    public void onRequestTaskBusy(IcCubeTask task) {
        IcCubeRequest.setCurrentRequest(task.getRequest());
        final IcCubeActiveRequestStatus status = actives.get(task.getRequestClientUUID());
        if (status != null) {
            status.onTaskBusy(task);
        }
    }

    public void onRequestTaskDone(IcCubeTask task) {
        final IcCubeActiveRequestStatus status = actives.get(task.getRequestClientUUID());
        if (status != null) {
            status.onTaskDone(task);
        }
    }

    /**
     * The request is no more active: its final state from the cancelling and the reply (null when
     * the request has no reply), kept with the latest completed requests.
     */
    public IcCubeRequestStateEx onRequestProcessingCompleted(String sessionUUID, IcCubeRequest request, @Nullable IcCubeRequestReply reply) {
        IcCubeRequest.setCurrentRequest(null);
        final IcCubeActiveRequestStatus status = actives.remove(request.getClientUUID());

        final IcCubeRequestState state;
        if ((status != null && status.isCancelling()) || request.isCancelling()) {
            state = IcCubeRequestState.COMPLETED_ON_CANCELLED;
        } else if (reply != null && reply.hasErrors()) {
            state = IcCubeRequestState.COMPLETED_ON_ERROR;
        } else if (reply != null && reply.isMdxOnError()) {
            state = IcCubeRequestState.COMPLETED_ON_MDX_ERROR;
        } else if (status != null && !status.getErrors().isEmpty()) {
            state = IcCubeRequestState.COMPLETED_ON_ERROR;
        } else {
            state = IcCubeRequestState.COMPLETED;
        }

        if (status == null) {
            return new IcCubeRequestStateEx(state, false, null);
        }

        status.setCompletionDate(new Date());
        status.setState(state);

        final long elapsed = status.getElapsedTimeMs();
        switch (request.getKind()) {
            case LOAD -> {
                totalLoadRequestCount.incrementAndGet();
                totalLoadRequestTime.addAndGet(elapsed);
            }
            case MDX -> {
                totalMdxRequestCount.incrementAndGet();
                totalMdxRequestTime.addAndGet(elapsed);
            }
            default -> {
                totalOtherRequestCount.incrementAndGet();
                totalOtherRequestTime.addAndGet(elapsed);
            }
        }

        if (request.isUiMonitored()) {
            synchronized (completed) {
                completed.addFirst(status);
                while (completed.size() > MAX_COMPLETED) {
                    completed.removeLast();
                }
            }
        }
        return new IcCubeRequestStateEx(state, status.isCancelledOnTimeout(), status.getCancelInfo());
    }

    public void onShutdownStarted() {
        shutdown = true;
        killAllRequests(null, true);
    }

    // ---- what is reported while processing

    public void onRequestSchemaResolved(String uuid, @Nullable String schema) {
        final IcCubeActiveRequestStatus status = actives.get(uuid);
        if (status != null) {
            status.setSchema(schema);
        }
    }

    public void onRequestAttachedToSchemaDefFactory(String uuid, File factoryFile) {
        final IcCubeActiveRequestStatus status = actives.get(uuid);
        if (status != null) {
            status.setSchemaFactory(factoryFile);
        }
    }

    public void onRequestPrintingJobAdded(String uuid, String printingJob) {
        final IcCubeActiveRequestStatus status = actives.get(uuid);
        if (status != null) {
            status.setPrintingJob(printingJob);
        }
    }

    public void onRequestDetailAdded(String uuid, String name, String value) {
        final IcCubeActiveRequestStatus status = actives.get(uuid);
        if (status != null) {
            status.addDetail(new IcCubeRequestStatus.Detail(name, value));
        }
    }

    public void onRequestProgressEvent(OlapRequestId requestId, String event, Serializable... params) {
        for (IcCubeActiveRequestStatus status : actives.getAll()) {
            if (status.getRequest().getRequestId().equals(requestId)) {
                status.setPhase(event, params);
            }
        }
    }

    public void onRequestErrors(String uuid, List<? extends CdError> errors) {
        final IcCubeActiveRequestStatus status = actives.get(uuid);
        if (status != null) {
            status.addErrors(errors);
        }
    }

    /**
     * Recorded as the error it carries, else as an unexpected error with its message.
     */
    public void onRequestException(String uuid, Exception exception) {
        final CdError error = exception instanceof ICdException cd ? cd.getError()
            : CdError.create(CdErrorCode.UNEXPECTED, String.valueOf(exception.getMessage() != null ? exception.getMessage() : exception.getClass().getName()));
        onRequestErrors(uuid, List.of(error));
    }

    // ---- cancelling

    public void cancelRequest(String uuid) {
        cancelRequestEx(uuid);
    }

    /**
     * False when the request is not active or already cancelling.
     */
    public boolean cancelRequestEx(String uuid) {
        final IcCubeActiveRequestStatus status = actives.get(uuid);
        if (status == null) {
            return false;
        }
        OlapLoggers.REQUESTS.info("[request] cancelling request [" + uuid + "]");
        return status.cancel(false, null);
    }

    public void cancelRequestOnInterruptedException(String uuid) {
        final IcCubeActiveRequestStatus status = actives.get(uuid);
        if (status != null) {
            status.cancel(false, "interrupted");
        }
    }

    /**
     * Cancels every active request but the one of myself; on shutdown the cancel says so.
     */
    public void killAllRequests(@Nullable String myself, boolean onShutdown) {
        for (IcCubeActiveRequestStatus status : actives.getAll()) {
            if (!Objects.equals(myself, status.getRequestUUID())) {
                status.cancel(false, onShutdown ? "server shutdown" : "all requests cancelled");
            }
        }
    }

    /**
     * Cancels the requests a newer GVI request of the same dashboard widget replaces.
     */
    public void autoCancelGviRequests(String clientUUID, String sessionUUID, Long timestamp, String windowUid, @Nullable String requestScope, String widgetUid) {
        cancelGviRequests(true, clientUUID, sessionUUID, timestamp, windowUid, requestScope, widgetUid);
    }

    /**
     * Cancels the requests of a dashboard window sent before timestamp; a null scope or widget
     * means any.
     */
    public void cancelGviRequests(String clientUUID, String sessionUUID, long timestamp, String windowUid, @Nullable String requestScope, @Nullable String widgetUid) {
        cancelGviRequests(false, clientUUID, sessionUUID, timestamp, windowUid, requestScope, widgetUid);
    }

    private void cancelGviRequests(boolean auto, String clientUUID, String sessionUUID, long timestamp, String windowUid, @Nullable String requestScope, @Nullable String widgetUid) {
        for (IcCubeActiveRequestStatus status : actives.getGviRequestsToCancel(sessionLess, clientUUID, sessionUUID, timestamp, windowUid, requestScope, widgetUid, auto)) {
            OlapLoggers.REQUESTS.debug("[request] GVI cancelling request [" + status.getRequestUUID() + "] for [" + clientUUID + "]");
            status.cancel(false, auto ? "replaced by request [" + clientUUID + "]" : "cancelled by request [" + clientUUID + "]");
        }
    }

    // ---- queries

    public boolean isActive(String uuid) {
        return actives.get(uuid) != null;
    }

    @Nullable
    public IcCubeActiveRequestStatus getActiveRequestStatus_(String uuid) {
        return actives.get(uuid);
    }

    @Nullable
    public IcCubeRequestStatus getRequestStatus(String uuid) {
        final IcCubeRequestStatus active = actives.get(uuid);
        if (active != null) {
            return active;
        }
        synchronized (completed) {
            for (IcCubeRequestStatus status : completed) {
                if (status.getRequestUUID().equals(uuid)) {
                    return status;
                }
            }
        }
        return null;
    }

    /**
     * The monitored active requests but myself.
     */
    public int getActiveRequestCount(@Nullable String myself) {
        return getAllSortedActiveRequestStatus(myself).size();
    }

    /**
     * The monitored active requests but myself, latest first.
     */
    public List<IcCubeRequestStatus> getAllSortedActiveRequestStatus(@Nullable String myself) {
        final List<IcCubeRequestStatus> result = new ArrayList<>();
        for (IcCubeActiveRequestStatus status : actives.getAll()) {
            if (status.getRequest().isUiMonitored() && !Objects.equals(myself, status.getRequestUUID())) {
                result.add(status);
            }
        }
        result.sort(Comparator.comparing(IcCubeRequestStatus::getStartDate).reversed());
        return result;
    }

    /**
     * The latest completed requests, latest first.
     */
    public List<IcCubeRequestStatus> getAllSortedCompletedRequestStatus() {
        synchronized (completed) {
            return new ArrayList<>(completed);
        }
    }

    public void clearAllRequests() {
        synchronized (completed) {
            completed.clear();
        }
    }

    /**
     * The active requests run for the print job (null without a print job).
     */
    @Nullable
    public List<IcCubeRequestStatus> getActiveDependentRequestStatus(@Nullable String printingJob) {
        if (printingJob == null) {
            return null;
        }
        final List<IcCubeRequestStatus> result = new ArrayList<>();
        for (IcCubeActiveRequestStatus status : actives.getAll()) {
            if (printingJob.equals(status.getFromPrintingJob())) {
                result.add(status);
            }
        }
        return result;
    }

    /**
     * The active schema loads of the tenant (all of them with no tenant).
     */
    public List<IcCubeRequestStatus> getAllActiveLoadingSchemaRequestStatus(@Nullable OlapTenant tenant) {
        final List<IcCubeRequestStatus> result = new ArrayList<>();
        for (IcCubeActiveRequestStatus status : actives.getAll()) {
            if (status.isLoadSchema() && (tenant == null || Objects.equals(tenant, status.getTenant()))) {
                result.add(status);
            }
        }
        return result;
    }

    public List<CdError> getErrors(String uuid) {
        final IcCubeRequestStatus status = getRequestStatus(uuid);
        return status != null ? status.getErrors() : List.of();
    }

    public List<CdError> getBackupErrors(String uuid) {
        final IcCubeRequestStatus status = getRequestStatus(uuid);
        return status != null ? status.getBackupErrors() : List.of();
    }

    /**
     * The errors of the latest completed request on that schema definition file; null when none
     * was kept.
     */
    @Nullable
    public LatestErrors getLatestErrorsForSchemaDefFactory(File factoryFile) {
        synchronized (completed) {
            for (IcCubeRequestStatus status : completed) {
                if (factoryFile.equals(status.getSchemaFactory())) {
                    return new LatestErrors(status.getRequestUUID(), status.getCompletionDate(), status.getErrors());
                }
            }
        }
        return null;
    }

    /**
     * The errors of the active request on that schema definition file; null when none is active.
     */
    @Nullable
    public List<CdError> getErrorForActiveRequestForSchemaDefFactory(File factoryFile) {
        for (IcCubeActiveRequestStatus status : actives.getAll()) {
            if (factoryFile.equals(status.getSchemaFactory())) {
                return status.getErrors();
            }
        }
        return null;
    }

    public boolean hasRequestWithTimeout() {
        for (IcCubeActiveRequestStatus status : actives.getAll()) {
            if (status.getRequest().isMonitoredForTimeout()) {
                return true;
            }
        }
        return false;
    }

    // ---- counters since startup

    public long getGwtRequestCount() {
        return gwtRequestCount.get();
    }

    public long getGviRequestCount() {
        return gviRequestCount.get();
    }

    public long getXmlaRequestCount() {
        return xmlaRequestCount.get();
    }

    public long getOtherRequestCount() {
        return otherRequestCount.get();
    }

    public long getTotalLoadRequestCount() {
        return totalLoadRequestCount.get();
    }

    /**
     * In milliseconds.
     */
    public long getTotalLoadRequestTime() {
        return totalLoadRequestTime.get();
    }

    public long getTotalMdxRequestCount() {
        return totalMdxRequestCount.get();
    }

    public long getTotalMdxRequestTime() {
        return totalMdxRequestTime.get();
    }

    public long getTotalOtherRequestCount() {
        return totalOtherRequestCount.get();
    }

    public long getTotalOtherRequestTime() {
        return totalOtherRequestTime.get();
    }

    /**
     * The errors of a completed request.
     */
    public static class LatestErrors {

        private final String requestUUID;
        @Nullable
        private final Date completionDate;
        private final List<CdError> errors;

        public LatestErrors(String requestUUID, @Nullable Date completionDate, List<CdError> errors) {
            this.requestUUID = requestUUID;
            this.completionDate = completionDate;
            this.errors = errors;
        }

        public String getRequestUUID() {
            return requestUUID;
        }

        @Nullable
        public Date getCompletionDate() {
            return completionDate;
        }

        public List<CdError> getErrors() {
            return errors;
        }
    }
}
