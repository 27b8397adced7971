// Stand-in for the OLAP engine's OlapResultStoreReferenceKey: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache.result.store;

/**
 * The key of a result in the result cache (equals/hashCode of the subclasses).
 */
public abstract class OlapResultStoreReferenceKey {

    /**
     * Estimated memory size (bytes).
     */
    public abstract long sizeOf();

    /**
     * The hash of the key (e.g. for logging).
     */
    public String getHash() {
        return Integer.toHexString(hashCode());
    }
}
