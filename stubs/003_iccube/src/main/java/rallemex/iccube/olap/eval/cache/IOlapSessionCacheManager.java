// Stand-in for the OLAP engine's IOlapSessionCacheManager: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache;

import jakarta.servlet.http.HttpSession;
import org.jetbrains.annotations.Nullable;

/**
 * A session known to the cache manager.
 */
public interface IOlapSessionCacheManager {

    String getUUID();

    String getUserName();

    String getUserRoleName();

    long getCreateTimestampMS();

    long getLastUsedTimestampMS();

    @Nullable
    HttpSession getHttpSession();
}
