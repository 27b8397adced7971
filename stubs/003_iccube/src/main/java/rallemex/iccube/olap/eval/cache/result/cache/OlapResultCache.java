// Stand-in for the OLAP engine's OlapResultCache: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache.result.cache;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreDeSerializer;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreReferenceKey;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreSerializer;

/**
 * The MDX result cache of a schema for a role and a locale. The engine's result cache is not part
 * of this build: the request contexts create none.
 */
public abstract class OlapResultCache {

    public abstract OlapResultCacheKey getCacheKey();

    /**
     * True when the result was stored.
     */
    public abstract boolean addResult(OlapEngineRequestContext context, OlapResultStoreReferenceKey key, OlapResultStoreSerializer result);

    @Nullable
    public abstract OlapResultStoreDeSerializer getResult(OlapEngineRequestContext context, OlapResultStoreReferenceKey key);

    /**
     * The report path is for the audit of the MDX served from the cache.
     */
    @Nullable
    public abstract OlapResultStoreDeSerializer getResult(OlapEngineRequestContext context, OlapResultStoreReferenceKey key,
                                                          @Nullable String reportPath);
}
