// Stand-in for the OLAP engine's OlapScheduledThreadPoolExecutorService: the engine is not part of this build.
package rallemex.iccube.olap.executor;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.loggers.OlapLoggers;

/**
 * A scheduled executor (e.g. of the scheduler) that also runs tasks at the times a generator
 * gives, and tells onTaskDone when a scheduled task is over.
 */
public class OlapScheduledThreadPoolExecutorService extends ScheduledThreadPoolExecutor {

    private final String name;

    public OlapScheduledThreadPoolExecutorService(final String name, final int threadCount, final ThreadFactory threadFactory) {
        super(threadCount, threadFactory);
        this.name = name;
        setRemoveOnCancelPolicy(true);
    }

    /**
     * A scheduled task (the future the schedule methods returned) is over.
     */
    protected void onTaskDone(final ScheduledFuture<?> task) {
    }

    @Override
    protected void afterExecute(final Runnable r, @Nullable final Throwable t) {
        super.afterExecute(r, t);
        if (r instanceof final RunnableScheduledFuture<?> future && future.isDone()) {
            onTaskDone(future);
        }
    }

    /**
     * Runs the task at each time of the generator until it is terminated (or the future
     * cancelled).
     */
    public ScheduledFuture<?> scheduleWithTimeGenerator(final Runnable task, final OlapScheduledTimeGenerator generator) {
        final GeneratedFuture future = new GeneratedFuture();
        future.scheduleNext(task, generator, 0, true);
        return future;
    }

    private final class GeneratedFuture implements ScheduledFuture<Object> {

        private final CompletableFuture<Object> done = new CompletableFuture<>();
        @Nullable
        private volatile ScheduledFuture<?> current;

        private void scheduleNext(final Runnable task, final OlapScheduledTimeGenerator generator, final int runCount, final boolean startup) {
            if (done.isDone()) {
                return;
            }
            final long now = System.currentTimeMillis();
            final long next = generator.isTerminated() ? -1 : generator.generateNextTimeMS(runCount, startup, now);
            if (next < 0 || generator.isTerminated() || isShutdown()) {
                done.complete(null);
                onTaskDone(this);
                return;
            }
            final class Run implements Runnable {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (RuntimeException ex) {
                        OlapLoggers.SCHEDULER.error("[" + name + "] scheduled task failed", ex);
                    } finally {
                        scheduleNext(task, generator, runCount + 1, false);
                    }
                }
            }
            current = schedule(new Run(), Math.max(0, next - now), TimeUnit.MILLISECONDS);
        }

        @Override
        public long getDelay(final TimeUnit unit) {
            final ScheduledFuture<?> future = current;
            return future != null ? future.getDelay(unit) : 0;
        }

        @Override
        public int compareTo(final Delayed other) {
            return Long.compare(getDelay(TimeUnit.NANOSECONDS), other.getDelay(TimeUnit.NANOSECONDS));
        }

        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            final boolean cancelled = done.cancel(mayInterruptIfRunning);
            final ScheduledFuture<?> future = current;
            if (future != null) {
                future.cancel(mayInterruptIfRunning);
            }
            return cancelled;
        }

        @Override
        public boolean isCancelled() {
            return done.isCancelled();
        }

        @Override
        public boolean isDone() {
            return done.isDone();
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return done.get();
        }

        @Override
        public Object get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return done.get(timeout, unit);
        }
    }
}
