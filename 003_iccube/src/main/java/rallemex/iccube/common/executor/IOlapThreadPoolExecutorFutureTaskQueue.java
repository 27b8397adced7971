package rallemex.iccube.common.executor;

import java.util.Queue;

import org.apache.log4j.Logger;

/**
 * Not thread-safe queue of pending tasks that may hold tasks back (poll gives null) until running
 * tasks complete; OlapThreadPoolExecutorServiceQueue serializes the calls and tells it when a task
 * starts and completes.
 */
public interface IOlapThreadPoolExecutorFutureTaskQueue<F extends IOlapThreadPoolExecutorFutureTask> extends Queue<F> {

    void onTaskProcessingStarted(F future);

    void onTaskProcessingCompleted(F future);

    void freezeForSchema(Logger logger, String reqUUID, String schema);

    void unfreezeForSchema(Logger logger, String reqUUID, String schema);

    /**
     * A copy of the tasks counted by size(): the queue offers no iterator.
     */
    <T> T[] toArray_(T[] array);
}
