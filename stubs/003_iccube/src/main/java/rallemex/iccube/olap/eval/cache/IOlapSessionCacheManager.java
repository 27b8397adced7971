// Stand-in for the OLAP engine's IOlapSessionCacheManager: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache;

public interface IOlapSessionCacheManager {
}
