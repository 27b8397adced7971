// Stand-in for the OLAP engine's OlapCacheManagerStats: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache;

public class OlapCacheManagerStats {
}
