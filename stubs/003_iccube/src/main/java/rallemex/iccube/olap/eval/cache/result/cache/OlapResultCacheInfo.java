// Stand-in for the OLAP engine's OlapResultCacheInfo: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache.result.cache;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreReferenceKey;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * What an MDX request knows of the result cache: the schema, the cache and the key of its result.
 */
public class OlapResultCacheInfo<K extends OlapResultStoreReferenceKey> {

    @Nullable
    private OlapSchema schema;
    @Nullable
    private OlapResultCache resultCache;
    @Nullable
    private K resultKey;

    @Nullable
    public OlapSchema getSchema() {
        return schema;
    }

    public void setSchema(final OlapSchema schema) {
        this.schema = schema;
    }

    @Nullable
    public OlapResultCache getResultCache() {
        return resultCache;
    }

    public void setResultCache(final OlapResultCache resultCache) {
        this.resultCache = resultCache;
    }

    @Nullable
    public K getResultKey() {
        return resultKey;
    }

    public void setResultKey(final K resultKey) {
        this.resultKey = resultKey;
    }

    /**
     * The result is to be stored: a cache and a key are known.
     */
    public boolean isCacheWriteEnabled() {
        return resultCache != null && resultKey != null;
    }

    @Nullable
    public String getMdxHash() {
        return resultKey != null ? resultKey.getHash() : null;
    }
}
