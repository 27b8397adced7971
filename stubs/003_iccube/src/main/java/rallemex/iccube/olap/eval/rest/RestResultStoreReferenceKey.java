// Stand-in for the OLAP engine's RestResultStoreReferenceKey: the engine is not part of this build.
package rallemex.iccube.olap.eval.rest;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreReferenceKey;

/**
 * The result cache key of an MDX script run through the REST API (and what changes its reply).
 */
public class RestResultStoreReferenceKey extends OlapResultStoreReferenceKey {

    private final String script;
    private final boolean json;
    private final boolean flat;
    private final boolean infos;
    @Nullable
    private final Integer tidyMaxRowCount;
    private final boolean reportingMF;

    public RestResultStoreReferenceKey(final String script, final boolean json, final boolean flat, final boolean infos,
                                       @Nullable final Integer tidyMaxRowCount, final boolean reportingMF) {
        this.script = script;
        this.json = json;
        this.flat = flat;
        this.infos = infos;
        this.tidyMaxRowCount = tidyMaxRowCount;
        this.reportingMF = reportingMF;
    }

    @Override
    public long sizeOf() {
        return 32L + 2L * script.length();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        final RestResultStoreReferenceKey that = (RestResultStoreReferenceKey) o;
        return json == that.json && flat == that.flat && infos == that.infos && reportingMF == that.reportingMF
            && script.equals(that.script) && Objects.equals(tidyMaxRowCount, that.tidyMaxRowCount);
    }

    @Override
    public int hashCode() {
        return Objects.hash(script, json, flat, infos, tidyMaxRowCount, reportingMF);
    }
}
