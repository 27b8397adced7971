package rallemex.iccube.server.request.executor;

import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs the tasks that hold no schema lock in the caller thread; the returned future is already done.
 */
public class IcCubeServerSameThreadExecutorService {

    private volatile boolean shutdown;

    /**
     * The status manager is told about the task before it runs, as for the tasks of the schema pool.
     */
    public Future<?> submit(final IcCubeRequestStatusManager statusManager,
                            final IcCubeServerTask task,
                            final Runnable runnable) throws RejectedExecutionException {
        if (shutdown) {
            throw new RejectedExecutionException("Task " + runnable + " rejected from " + this);
        }
        final IcCubeServerTaskRunnableFuture<Object> future = new IcCubeServerTaskRunnableFuture<>((IcCubeServerTaskRunnable) runnable, null);
        statusManager.onRequestTaskSubmitted(task, future);
        future.run();
        return future;
    }

    public void shutdownNow() {
        shutdown = true;
    }
}
