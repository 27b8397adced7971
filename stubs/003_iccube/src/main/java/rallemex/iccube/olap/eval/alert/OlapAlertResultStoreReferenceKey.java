// Stand-in for the OLAP engine's OlapAlertResultStoreReferenceKey: the engine is not part of this build.
package rallemex.iccube.olap.eval.alert;

import java.util.Objects;

import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreReferenceKey;

/**
 * The result cache key of an alert: its MDX.
 */
public class OlapAlertResultStoreReferenceKey extends OlapResultStoreReferenceKey {

    private final String mdx;

    public OlapAlertResultStoreReferenceKey(final String mdx) {
        this.mdx = mdx;
    }

    @Override
    public long sizeOf() {
        return 16L + 2L * mdx.length();
    }

    @Override
    public boolean equals(final Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(mdx, ((OlapAlertResultStoreReferenceKey) o).mdx);
    }

    @Override
    public int hashCode() {
        return mdx.hashCode();
    }
}
