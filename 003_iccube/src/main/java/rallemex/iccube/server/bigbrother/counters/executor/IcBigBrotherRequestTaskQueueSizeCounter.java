/*
 * Reports how many tasks are queued in the server's request task executor, asking the executor on
 * each collect(). Group, value type and formatting come from the executor base class.
 */
package rallemex.iccube.server.bigbrother.counters.executor;

import rallemex.iccube.server.request.executor.IcCubeServerTaskExecutor;

public class IcBigBrotherRequestTaskQueueSizeCounter extends IcBigBrotherBaseExecutorCounter {
    private final String name;
    private final IcCubeServerTaskExecutor taskExecutor;

    public IcBigBrotherRequestTaskQueueSizeCounter(IcCubeServerTaskExecutor taskExecutor) {
        this.name = "Request Task Queue Size";
        this.taskExecutor = taskExecutor;
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Instant number of request tasks within the request executor; a request is split into tasks before being executed.";
    }

    @Override
    public double collect() {
        // The executor is read live on every sample, so the result reflects the queue at that
        // instant only.
        return taskExecutor.getQueuedTaskCount();
    }
}
