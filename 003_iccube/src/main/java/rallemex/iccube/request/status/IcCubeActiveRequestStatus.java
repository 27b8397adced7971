package rallemex.iccube.request.status;

import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.request.IcCubeRequest;
import rallemex.iccube.request.request.IcCubeRequestCompletionFuture;
import rallemex.iccube.request.task.IcCubeTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

/**
 * Status of a request being processed: its tasks (and their futures) and whether it is being
 * cancelled. Cancelling marks the request, cancels the futures of its submitted tasks and runs the
 * cancel action the request was received with.
 */
public class IcCubeActiveRequestStatus extends IcCubeRequestStatus {

    @Nullable
    private final Runnable onCancel;

    private final Map<IcCubeTask<?>, Future<?>> submitted = new ConcurrentHashMap<>();
    private int taskCount;
    private final AtomicInteger doneTaskCount = new AtomicInteger();
    @Nullable
    private volatile IcCubeRequestCompletionFuture completion;

    private volatile boolean cancelling;
    private volatile boolean cancelledOnTimeout;
    @Nullable
    private volatile String cancelInfo;

    IcCubeActiveRequestStatus(String sessionUUID, @Nullable String userName, @Nullable OlapTenant tenant, IcCubeRequest request,
                              @Nullable String fromPrintingJob, @Nullable Runnable onCancel) {
        super(sessionUUID, userName, tenant, request, fromPrintingJob);
        this.onCancel = onCancel;
    }

    public boolean isCancelling() {
        return cancelling;
    }

    /**
     * Throws a CancellationException when the request is being cancelled.
     */
    public void assertNotCancelling(String message) {
        if (cancelling) {
            throw new CancellationException("request [" + getRequestUUID() + "] cancelled : " + message);
        }
    }

    boolean isCancelledOnTimeout() {
        return cancelledOnTimeout;
    }

    @Nullable
    String getCancelInfo() {
        return cancelInfo;
    }

    /**
     * False when already cancelling.
     */
    boolean cancel(boolean onTimeout, @Nullable String info) {
        synchronized (this) {
            if (cancelling) {
                return false;
            }
            cancelling = true;
            cancelledOnTimeout = onTimeout;
            cancelInfo = info;
        }
        setState(IcCubeRequestState.CANCELLING);
        request.markAsCancelling();
        for (Future<?> future : submitted.values()) {
            future.cancel(true);
        }
        if (onCancel != null) {
            onCancel.run();
        }
        return true;
    }

    synchronized IcCubeRequestCompletionFuture onTasksGenerated(List<? extends IcCubeTask<?>> generated) {
        taskCount += generated.size();
        final IcCubeRequestCompletionFuture future = new IcCubeRequestCompletionFuture(generated.size());
        completion = future;
        return future;
    }

    void onTaskSubmitted(IcCubeTask<?> task, Future<?> future) {
        submitted.put(task, future);
        if (cancelling) {
            future.cancel(true);
        }
    }

    void onTaskBusy(IcCubeTask<?> task) {
        setPhase("task [" + task.getUid() + "] running (" + (doneTaskCount.get() + 1) + "/" + getTaskCount() + ")");
    }

    void onTaskDone(IcCubeTask<?> task) {
        submitted.remove(task);
        doneTaskCount.incrementAndGet();
        final IcCubeRequestCompletionFuture future = completion;
        if (future != null) {
            future.onTaskDone();
        }
    }

    synchronized int getTaskCount() {
        return taskCount;
    }

    int getDoneTaskCount() {
        return doneTaskCount.get();
    }
}
