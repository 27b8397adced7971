/*
 * Reports how many tasks are waiting in the server default MDX executor, asking the executors
 * manager each time collect() runs. Grouping, summing and formatting come from the executor base
 * class.
 */
package rallemex.iccube.server.bigbrother.counters.executor;

import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutorsManager;

public class IcBigBrotherMdxTaskQueueSizeCounter extends IcBigBrotherBaseExecutorCounter {
    private final String name;
    private final OlapMdxExecutorsManager mdxExecutorsManager;

    public IcBigBrotherMdxTaskQueueSizeCounter(OlapMdxExecutorsManager mdxExecutorsManager) {
        this.name = "MDX Request Task Queue Size (server default)";
        this.mdxExecutorsManager = mdxExecutorsManager;
    }

    @Override
    public String getBeanName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "Instant number of MDX tasks within the MDX request (server default) executor.";
    }

    @Override
    public double collect() {
        // Each call is a fresh snapshot of the queue, so successive samples can go up as well as
        // down.
        return mdxExecutorsManager.getQueuedTaskCountForServerDefaultProfile();
    }
}
