/*
 * Sends server tasks to one of two executors. A task that carries a schema access lock goes to a
 * fixed-size schema thread pool whose queue can be frozen and unfrozen per schema. Any other task
 * goes to a same-thread executor service. Both paths first wrap the task in an
 * IcCubeServerTaskRunnable. The queue and thread statistics and the freeze calls read or change
 * only the schema pool.
 */
package rallemex.iccube.server.request.executor;

import rallemex.iccube.configuration.component.OlapEngineComponentConfiguration;
import rallemex.iccube.olap.executor.IOlapExecutor;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.request.task.IcCubeSchemaAccessLock;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.apache.log4j.Logger;

public class IcCubeServerTaskExecutor implements IOlapExecutor {

    private final IcCubeServerTaskExecutorService schemaTaskExecutorService;
    private final IcCubeServerSameThreadExecutorService defaultExecutorService;

    private final IcCubeRequestStatusManager statusManager;

    public IcCubeServerTaskExecutor(final OlapEngineComponentConfiguration olapEngineConfiguration,
                                    final IcCubeRequestStatusManager statusManager) {
        // The pool's thread count is the configured number of simultaneous engine requests; it
        // must be at least one, or the pool constructor fails.
        this(statusManager, olapEngineConfiguration.getProperties().getOlapEngineSimultaneousRequestCount());
    }

    public IcCubeServerTaskExecutor(final IcCubeRequestStatusManager statusManager,
                                    final int schemaTaskExecutorThreadCount) {
        this.statusManager = statusManager;

        schemaTaskExecutorService = new IcCubeServerTaskExecutorService(schemaTaskExecutorThreadCount);
        defaultExecutorService = new IcCubeServerSameThreadExecutorService();
    }

    public int getQueuedTaskCount() {
        return schemaTaskExecutorService.getQueuedTaskCount();
    }

    public int getMaxThreadCount() {
        return schemaTaskExecutorService.getMaxThreadCount();
    }

    public int getActiveThreadCount() {
        return schemaTaskExecutorService.getActiveThreadCount();
    }

    public void freezeForSchema(final Logger logger,
                                final String reqUUID,
                                final String schema) {
        schemaTaskExecutorService.freezeForSchema(logger, reqUUID, schema);
    }

    public void unfreezeForSchema(final Logger logger,
                                  final String reqUUID,
                                  final String schema) {
        schemaTaskExecutorService.unfreezeForSchema(logger, reqUUID, schema);
    }

    public void shutdownNow() {
        OlapLoggers.GENERAL.info("[TASK] shutdown requested");
        schemaTaskExecutorService.shutdownNow();
        defaultExecutorService.shutdownNow();
        OlapLoggers.GENERAL.info("[TASK] bye");
    }

    /**
     * Wrapping in IcCubeServerTaskRunnable is required, because the schema pool's newTaskFor casts
     * every submitted runnable to that class.
     */
    public Future submit(final IcCubeServerTask task) throws RejectedExecutionException {
        final Runnable runnable = new IcCubeServerTaskRunnable(task);

        final Future completion;
        final IcCubeSchemaAccessLock lock = task.getLock();
        final IcCubeRequestStatusManager statusManager = this.statusManager;
        // tasks holding a schema lock go through the schema thread pool, the others run in the caller thread
        if (lock != null) {
            completion = schemaTaskExecutorService.submit(runnable);
            // Registration follows a successful submit, so a task the pool rejects with
            // RejectedExecutionException is never reported; for lock-free tasks the manager is
            // handed to the same-thread service instead.
            statusManager.onRequestTaskSubmitted(task, completion);
        } else {
            completion = defaultExecutorService.submit(statusManager, task, runnable);
        }

        return completion;
    }

}
