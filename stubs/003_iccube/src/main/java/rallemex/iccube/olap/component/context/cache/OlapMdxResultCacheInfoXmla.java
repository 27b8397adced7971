// Stand-in for the OLAP engine's OlapMdxResultCacheInfoXmla: the engine is not part of this build.
package rallemex.iccube.olap.component.context.cache;

import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheKey;

/**
 * A cached XMLA MDX request.
 */
public class OlapMdxResultCacheInfoXmla extends OlapMdxResultCacheInfo {

    private static final long serialVersionUID = 1L;

    public OlapMdxResultCacheInfoXmla(final OlapResultCacheKey cacheKey, final String mdx) {
        super(cacheKey, mdx);
    }
}
