// Stand-in for the OLAP engine's OlapResultCacheInfo: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache.result.cache;

public class OlapResultCacheInfo<K> {
}
