// Stand-in for the OLAP engine's OlapMdxResultCacheInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.context.cache;

import java.io.Serializable;

import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheKey;

/**
 * A cached MDX request (to run again once its schema is reloaded).
 */
public abstract class OlapMdxResultCacheInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final OlapResultCacheKey cacheKey;
    private final String mdx;

    protected OlapMdxResultCacheInfo(final OlapResultCacheKey cacheKey, final String mdx) {
        this.cacheKey = cacheKey;
        this.mdx = mdx;
    }

    public OlapResultCacheKey getCacheKey() {
        return cacheKey;
    }

    public String getMdx() {
        return mdx;
    }
}
