// Stand-in for the OLAP engine's OlapMdxResultCacheInfoGvi: the engine is not part of this build.
package rallemex.iccube.olap.component.context.cache;

public class OlapMdxResultCacheInfoGvi {
}
