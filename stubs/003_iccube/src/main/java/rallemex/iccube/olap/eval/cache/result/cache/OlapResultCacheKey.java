// Stand-in for the OLAP engine's OlapResultCacheKey: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache.result.cache;

public class OlapResultCacheKey {
}
