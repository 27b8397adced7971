// Stand-in for the OLAP engine's OlapMdxExecutorsManager: the engine is not part of this build.
package rallemex.iccube.olap.eval.evaluator;

import java.util.LinkedHashMap;
import java.util.Map;

import rallemex.iccube.configuration.component.OlapEngineMdxEvalConfiguration;
import rallemex.iccube.configuration.component.OlapEngineMdxEvalProfile;
import rallemex.iccube.olap.eval.evaluator.monitoring.OlapMdxExecutorMonitoring;

/**
 * The MDX executors of each evaluation profile of the configuration (licence: simultaneous and
 * multithreaded MDX requests).
 */
public class OlapMdxExecutorsManager {

    private final Map<String, OlapMdxExecutors> executors = new LinkedHashMap<>();
    private final OlapMdxExecutors serverDefault;

    public OlapMdxExecutorsManager(final boolean simultaneous, final boolean multithreaded, final OlapEngineMdxEvalConfiguration configuration) {
        for (final OlapEngineMdxEvalProfile profile : configuration.getProfiles()) {
            executors.put(profile.getName(), new OlapMdxExecutors(profile, simultaneous, multithreaded));
        }
        if (executors.isEmpty()) {
            throw new IllegalArgumentException("MDX evaluation configuration without profile");
        }
        final OlapMdxExecutors defaultExecutors = executors.get(OlapEngineMdxEvalConfiguration.DEFAULT_PROFILE);
        this.serverDefault = defaultExecutors != null ? defaultExecutors : executors.values().iterator().next();
    }

    public OlapMdxExecutors getServerDefaultExecutors() {
        return serverDefault;
    }

    public int getQueuedTaskCountForServerDefaultProfile() {
        return serverDefault.getQueuedTaskCount();
    }

    public OlapMdxExecutorMonitoring getMonitoring() {
        final Map<String, Integer> cells = new LinkedHashMap<>();
        for (final OlapMdxExecutors profile : executors.values()) {
            cells.put(profile.getProfileName(), profile.getCellTaskCount());
        }
        // no extra (non cells) executors in this build
        return new OlapMdxExecutorMonitoring(cells, Map.of());
    }

    public void shutdownNow() {
        executors.values().forEach(OlapMdxExecutors::shutdownNow);
    }
}
