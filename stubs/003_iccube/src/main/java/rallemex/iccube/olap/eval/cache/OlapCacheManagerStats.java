// Stand-in for the OLAP engine's OlapCacheManagerStats: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The figures of the cache manager.
 */
public class OlapCacheManagerStats {

    private final int sessionCount;

    public OlapCacheManagerStats(final int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public Map<String, String> getStats(final Locale locale) {
        final Map<String, String> stats = new LinkedHashMap<>();
        stats.put("Session Count", String.valueOf(sessionCount));
        stats.put("MDX Result Cache", "not part of this build");
        return stats;
    }
}
