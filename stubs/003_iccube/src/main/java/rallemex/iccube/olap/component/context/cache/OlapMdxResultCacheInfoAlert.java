// Stand-in for the OLAP engine's OlapMdxResultCacheInfoAlert: the engine is not part of this build.
package rallemex.iccube.olap.component.context.cache;

import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheKey;

/**
 * A cached alert evaluation.
 */
public class OlapMdxResultCacheInfoAlert extends OlapMdxResultCacheInfo {

    private static final long serialVersionUID = 1L;

    public OlapMdxResultCacheInfoAlert(final OlapResultCacheKey cacheKey, final String mdx) {
        super(cacheKey, mdx);
    }
}
