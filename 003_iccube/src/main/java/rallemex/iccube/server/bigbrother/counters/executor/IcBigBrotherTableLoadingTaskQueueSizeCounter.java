/*
 * Reports how many table-loading tasks are queued in the table executor pool on each collect(). It
 * shares that pool with the table-processing counter, which reads a separate queue count from it.
 */
package rallemex.iccube.server.bigbrother.counters.executor;

import rallemex.iccube.builder.executor.pool.OlapBuilderTableExecutorPool;

public class IcBigBrotherTableLoadingTaskQueueSizeCounter extends IcBigBrotherBaseExecutorCounter {
    private final String name;
    private final OlapBuilderTableExecutorPool tableExecutorPool;

    public IcBigBrotherTableLoadingTaskQueueSizeCounter(OlapBuilderTableExecutorPool tableExecutorPool) {
        this.name = "Table Load Task Queue Size";
        this.tableExecutorPool = tableExecutorPool;
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Instant number of tasks within the load schema request executor (loading tables).";
    }

    @Override
    public double collect() {
        // Reads the loading queue only; processing tasks in the same pool are not counted here.
        return tableExecutorPool.getLoadingQueuedTaskCount();
    }
}
