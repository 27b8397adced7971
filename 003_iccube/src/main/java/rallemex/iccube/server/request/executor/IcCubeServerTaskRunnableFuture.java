/*
 * FutureTask that keeps its runnable so getTask can expose the server task, and that informs the
 * task on every cancel attempt.
 */
package rallemex.iccube.server.request.executor;

import rallemex.iccube.common.executor.IOlapThreadPoolExecutorFutureTask;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import java.util.concurrent.FutureTask;

public class IcCubeServerTaskRunnableFuture<V> extends FutureTask<V> implements IOlapThreadPoolExecutorFutureTask {

    private final IcCubeServerTaskRunnable runnable;

    public IcCubeServerTaskRunnableFuture(final IcCubeServerTaskRunnable runnable,
                                          final V result) {
        super(runnable, result);
        this.runnable = runnable;
    }

    public IcCubeServerTask getTask() {
        return runnable.getTask();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The task hook runs first, and runs even when the future has already finished and
        // super.cancel returns false.
        runnable.onCancelFuture();
        return super.cancel(mayInterruptIfRunning);
    }

}
