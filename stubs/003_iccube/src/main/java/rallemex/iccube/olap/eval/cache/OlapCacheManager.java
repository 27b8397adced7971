// Stand-in for the OLAP engine's OlapCacheManager: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache;

public class OlapCacheManager {
}
