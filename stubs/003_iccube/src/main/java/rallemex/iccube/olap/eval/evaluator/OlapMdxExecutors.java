// Stand-in for the OLAP engine's OlapMdxExecutors: the engine is not part of this build.
package rallemex.iccube.olap.eval.evaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.common.IOlapCancellingContext;
import rallemex.iccube.configuration.component.OlapEngineMdxEvalProfile;
import rallemex.iccube.olap.eval.facts.cells.IOlapFactsCellEvaluationTask;
import rallemex.iccube.olap.eval.facts.cells.OlapFactsCellEvaluationTaskFactory;
import rallemex.iccube.olap.eval.select.context.OlapMdxStatementWithCubeSelectExecutionContext;

/**
 * The executors of an MDX evaluation profile: a bounded number of MDX requests at the same time
 * (permits) and a thread pool for the cells tasks; plus the tidy table limits of the profile.
 */
public class OlapMdxExecutors {

    private final OlapEngineMdxEvalProfile profile;
    private final Semaphore permits;
    private final ThreadPoolExecutor cellExecutor;
    private final AtomicInteger cellTaskCount = new AtomicInteger();

    public OlapMdxExecutors(final OlapEngineMdxEvalProfile profile, final boolean simultaneous, final boolean multithreaded) {
        this.profile = profile;
        this.permits = new Semaphore(simultaneous ? Math.max(1, profile.getActiveMdxRequestCount()) : 1, true);
        final int threads = multithreaded ? Math.max(1, profile.getCellThreadCount()) : 1;
        this.cellExecutor = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(Math.max(1, profile.getCellQueueSize())), r -> {
                final Thread thread = new Thread(r, "icCube MDX cells (" + profile.getName() + ")");
                thread.setDaemon(true);
                return thread;
            }, new ThreadPoolExecutor.CallerRunsPolicy());
        this.cellExecutor.allowCoreThreadTimeOut(true);
    }

    public String getProfileName() {
        return profile.getName();
    }

    /**
     * Waits for a permit; a cancelled permit when the request is cancelled (or interrupted) while
     * waiting.
     */
    public OlapMdxExecutionPermit acquirePermit(final IOlapCancellingContext context) {
        try {
            while (!permits.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                if (context.isCancelling()) {
                    return new OlapMdxExecutionPermit(true);
                }
            }
            return new OlapMdxExecutionPermit(false);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return new OlapMdxExecutionPermit(true);
        }
    }

    public void releasePermit(final OlapMdxExecutionPermit permit) {
        if (!permit.isCancelled()) {
            permits.release();
        }
    }

    /**
     * Runs every task of the factory on the cells executor and waits for them.
     */
    public void executeForCellsProcessing(final OlapMdxStatementWithCubeSelectExecutionContext context,
                                          final OlapFactsCellEvaluationTaskFactory tasks, final OlapMdxExecutionPermit permit) {
        if (permit.isCancelled()) {
            return;
        }
        final List<Future<?>> futures = new ArrayList<>();
        IOlapFactsCellEvaluationTask task;
        while ((task = tasks.next()) != null) {
            final IOlapFactsCellEvaluationTask t = task;
            cellTaskCount.incrementAndGet();
            futures.add(cellExecutor.submit(t::execute));
        }
        for (final Future<?> future : futures) {
            try {
                future.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                futures.forEach(f -> f.cancel(true));
                throw new RuntimeException("MDX evaluation interrupted", ex);
            } catch (ExecutionException ex) {
                throw ex.getCause() instanceof RuntimeException rex ? rex : new RuntimeException(ex.getCause());
            }
        }
    }

    public int getCellTaskCount() {
        return cellTaskCount.get();
    }

    public int getQueuedTaskCount() {
        return cellExecutor.getQueue().size();
    }

    private static int limit(final long profileMax, @Nullable final Integer requested) {
        final int max = (int) Math.min(Integer.MAX_VALUE, profileMax > 0 ? profileMax : Integer.MAX_VALUE);
        return requested != null && requested > 0 ? Math.min(max, requested) : max;
    }

    /**
     * The limit of the profile, lowered to the requested one (if any).
     */
    public int getTidyMaterializedAxisTupleCountMax(@Nullable final Integer requested) {
        return limit(profile.getTidyMaterializedAxisTupleCount(), requested);
    }

    public int getTidyRowCountMax(@Nullable final Integer requested) {
        return limit(profile.getTidyRowCount(), requested);
    }

    public int getTidyColumnCountMax(@Nullable final Integer requested) {
        return limit(profile.getTidyColumnCount(), requested);
    }

    public int getTidyCellCountMax(@Nullable final Integer requested) {
        return limit(profile.getTidyCellCount(), requested);
    }

    public void shutdownNow() {
        cellExecutor.shutdownNow();
    }
}
