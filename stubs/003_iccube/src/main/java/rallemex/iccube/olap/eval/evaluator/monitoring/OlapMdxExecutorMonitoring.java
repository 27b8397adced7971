// Stand-in for the OLAP engine's OlapMdxExecutorMonitoring: the engine is not part of this build.
package rallemex.iccube.olap.eval.evaluator.monitoring;

import java.util.Map;

/**
 * Per evaluation profile: the number of MDX tasks run by the cells and by the extra executors.
 */
public class OlapMdxExecutorMonitoring {

    private final Map<String, Integer> profileCellExecutorCounts;
    private final Map<String, Integer> profileExtraExecutorCounts;

    public OlapMdxExecutorMonitoring(final Map<String, Integer> profileCellExecutorCounts, final Map<String, Integer> profileExtraExecutorCounts) {
        this.profileCellExecutorCounts = profileCellExecutorCounts;
        this.profileExtraExecutorCounts = profileExtraExecutorCounts;
    }

    public Map<String, Integer> getProfileCellExecutorCounts() {
        return profileCellExecutorCounts;
    }

    public Map<String, Integer> getProfileExtraExecutorCounts() {
        return profileExtraExecutorCounts;
    }
}
