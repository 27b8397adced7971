// Stand-in for the OLAP engine's OlapCacheManager: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.cluster.master.local.M_LocalCluster;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.loggers.OlapLoggers;

/**
 * The sessions of the server (by UUID) and the MDX result caches. The engine's result caches are
 * not part of this build: there are none to clear.
 */
public class OlapCacheManager {

    private final OlapEngineComponent engine;
    private final Map<String, IOlapSessionCacheManager> sessions = new ConcurrentHashMap<>();
    @Nullable
    private volatile M_LocalCluster cluster;

    public OlapCacheManager(final OlapEngineComponent engine) {
        this.engine = engine;
    }

    public void attachCluster(final M_LocalCluster cluster) {
        this.cluster = cluster;
    }

    public void registerSession(final IOlapSessionCacheManager session) {
        sessions.put(session.getUUID(), session);
    }

    public void unregisterSession(final IOlapSessionCacheManager session) {
        sessions.remove(session.getUUID(), session);
    }

    @Nullable
    public IOlapSessionCacheManager getSession(final String uuid) {
        return sessions.get(uuid);
    }

    /**
     * Every session but the one of the given UUID (the caller's).
     */
    public List<IOlapSessionCacheManager> getAllSessions(final String myself) {
        final List<IOlapSessionCacheManager> res = new ArrayList<>();
        for (final IOlapSessionCacheManager session : sessions.values()) {
            if (!session.getUUID().equals(myself)) {
                res.add(session);
            }
        }
        return res;
    }

    public void forEachSession(final Consumer<IOlapSessionCacheManager> consumer) {
        sessions.values().forEach(consumer);
    }

    public int getSessionCount() {
        return sessions.size();
    }

    public OlapCacheManagerStats getStats() {
        return new OlapCacheManagerStats(sessions.size());
    }

    public void clearResultCache(final OlapEngineRequestContext context) {
        OlapLoggers.MDX_EVALUATION_RESULT_CACHE.info("[result-cache] clear requested by [" + context.getUserName() + "] : no result cache in this build");
    }
}
