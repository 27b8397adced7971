package rallemex.iccube.builder.executor.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The threads loading (reading) and processing the tables of the schemas being loaded.
 */
public class OlapBuilderTableExecutorPool {

    private final ThreadPoolExecutor loading;

    private final ThreadPoolExecutor processing;

    /**
     * As many loading and processing threads as processors.
     */
    public OlapBuilderTableExecutorPool() {
        this(Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors());
    }

    public OlapBuilderTableExecutorPool(int loadingThreads, int processingThreads) {
        this.loading = create("table-loading", loadingThreads);
        this.processing = create("table-processing", processingThreads);
    }

    private static ThreadPoolExecutor create(String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        final int size = Math.max(1, threads);
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
            final Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public ThreadPoolExecutor getLoadingExecutor() {
        return loading;
    }

    public ThreadPoolExecutor getProcessingExecutor() {
        return processing;
    }

    public int getLoadingQueuedTaskCount() {
        return loading.getQueue().size();
    }

    public int getProcessingQueuedTaskCount() {
        return processing.getQueue().size();
    }

    public void shutdown() {
        loading.shutdownNow();
        processing.shutdownNow();
    }
}
