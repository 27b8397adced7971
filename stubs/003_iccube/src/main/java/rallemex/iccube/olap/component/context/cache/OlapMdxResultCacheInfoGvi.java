// Stand-in for the OLAP engine's OlapMdxResultCacheInfoGvi: the engine is not part of this build.
package rallemex.iccube.olap.component.context.cache;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheKey;

/**
 * A cached GVI (dashboards) MDX request and its parameters (as text).
 */
public class OlapMdxResultCacheInfoGvi extends OlapMdxResultCacheInfo {

    private static final long serialVersionUID = 1L;

    @Nullable
    private final String initialSelection;
    @Nullable
    private final String cellCountMax;
    @Nullable
    private final String tidyMaxRowCount;
    @Nullable
    private final String timeout;

    public OlapMdxResultCacheInfoGvi(final OlapResultCacheKey cacheKey, final String mdx, @Nullable final String initialSelection,
                                     @Nullable final String cellCountMax, @Nullable final String tidyMaxRowCount, @Nullable final String timeout) {
        super(cacheKey, mdx);
        this.initialSelection = initialSelection;
        this.cellCountMax = cellCountMax;
        this.tidyMaxRowCount = tidyMaxRowCount;
        this.timeout = timeout;
    }

    @Nullable
    public String getInitialSelection() {
        return initialSelection;
    }

    @Nullable
    public String getCellCountMax() {
        return cellCountMax;
    }

    @Nullable
    public String getTidyMaxRowCount() {
        return tidyMaxRowCount;
    }

    @Nullable
    public String getTimeout() {
        return timeout;
    }
}
