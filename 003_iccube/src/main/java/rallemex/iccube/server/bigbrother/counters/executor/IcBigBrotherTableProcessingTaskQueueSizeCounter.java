/*
 * Reports how many table-processing tasks are queued in the table executor pool on each collect().
 * It takes the same kind of pool as the table-loading counter but reads the processing queue count
 * instead of the loading one.
 */
package rallemex.iccube.server.bigbrother.counters.executor;

import rallemex.iccube.builder.executor.pool.OlapBuilderTableExecutorPool;

public class IcBigBrotherTableProcessingTaskQueueSizeCounter extends IcBigBrotherBaseExecutorCounter {
    private final String name;
    private final OlapBuilderTableExecutorPool tableExecutorPool;

    public IcBigBrotherTableProcessingTaskQueueSizeCounter(OlapBuilderTableExecutorPool tableExecutorPool) {
        this.name = "Table Processing Task Queue Size";
        this.tableExecutorPool = tableExecutorPool;
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Instant number of tasks within the load schema request executor (processing tables).";
    }

    @Override
    public double collect() {
        // Reads the processing queue only; loading tasks in the same pool are not counted here.
        return tableExecutorPool.getProcessingQueuedTaskCount();
    }
}
