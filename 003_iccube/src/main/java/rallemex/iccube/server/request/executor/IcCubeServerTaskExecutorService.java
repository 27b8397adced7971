/*
 * Runs locked server tasks on a fixed pool of worker threads that always take work from a priority
 * queue wrapper, so the queue's ordering and per-schema freezing apply to every task. Tasks arrive
 * through submit: newTaskFor wraps each runnable in an IcCubeServerTaskRunnableFuture, execute
 * enqueues that future, and afterExecute hands it back to the queue once it has run.
 */
package rallemex.iccube.server.request.executor;

import rallemex.iccube.common.executor.OlapThreadFactory;
import rallemex.iccube.common.executor.OlapThreadPoolExecutorServiceQueue;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class IcCubeServerTaskExecutorService extends ThreadPoolExecutor {

    public IcCubeServerTaskExecutorService(final int threadCount) {
        // Core size is max(1, threadCount) and maximum is threadCount, so threadCount 4 gives four
        // threads; zero or less leaves the maximum below the core size and ThreadPoolExecutor
        // throws IllegalArgumentException.
        super(Math.max(1, threadCount), threadCount,
                0L, TimeUnit.MILLISECONDS,
                new OlapThreadPoolExecutorServiceQueue(new IcCubeServerTaskPriorityQueue()),
                new OlapThreadFactory("schema-task"));
    }

    public int getQueuedTaskCount() {
        return getQueue().size();
    }

    public int getMaxThreadCount() {
        return getMaximumPoolSize();
    }

    public int getActiveThreadCount() {
        return getActiveCount();
    }

    public void freezeForSchema(final Logger logger,
                                final String reqUUID,
                                final String schema) {
        // The cast holds because the constructor installs this queue type.
        final OlapThreadPoolExecutorServiceQueue queue =
                (OlapThreadPoolExecutorServiceQueue) (Object) getQueue();

        queue.freezeForSchema(logger, reqUUID, schema);
    }

    public void unfreezeForSchema(final Logger logger,
                                  final String reqUUID,
                                  final String schema) {
        final OlapThreadPoolExecutorServiceQueue queue =
                (OlapThreadPoolExecutorServiceQueue) (Object) getQueue();

        queue.unfreezeForSchema(logger, reqUUID, schema);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(final Runnable runnable, final T value) {
        final IcCubeServerTaskRunnable r =
                (IcCubeServerTaskRunnable) runnable;
        return new IcCubeServerTaskRunnableFuture<>(r, value);
    }

    /**
     * Always queues the task and then makes sure the core threads are started.
     */
    @Override
    public void execute(final Runnable command) {
        if (isShutdown()) {
            throw new RejectedExecutionException("Task " + command.toString() + " rejected from " + this.toString());
        }

        final IcCubeServerTaskRunnableFuture task = (IcCubeServerTaskRunnableFuture) command;
        // Unlike the default execute, no worker is handed the task directly, so every task waits
        // its turn in the queue.
        if (!getQueue().offer(task)) {
            throw new RejectedExecutionException("Task " + command.toString() + " rejected from " + this.toString());
        }

        // Re-checks shutdown after the offer: a task enqueued while the pool was shutting down is
        // taken back and cancelled so it does not stay queued unserved.
        if (isShutdown() && remove(task)) {
            task.cancel(false);
        } else {
            prestartAllCoreThreads();
        }
    }

    @Override
    protected void afterExecute(final Runnable r, final Throwable t) {
        super.afterExecute(r, t);

        final IcCubeServerTaskRunnableFuture future = (IcCubeServerTaskRunnableFuture) r;
        final OlapThreadPoolExecutorServiceQueue queue = (OlapThreadPoolExecutorServiceQueue) (Object) getQueue();

        queue.onAfterExecute(future);
    }

}
