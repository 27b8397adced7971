/*
 * Top-level result of a refresh action, wrapping the reports of one or more data sources under a
 * translated caption. UxRefreshTableHelper builds it only when at least one data source has
 * something to report, and its isUpdated and hasError flags are true when any contained data
 * source report says so.
 */
package rallemex.iccube.ux.builder.queries.datatable.refresh;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataSourcesRefresh extends UxActionResult {
    private final String dataSourceCaption;
    private final List<UxDataSourceRefresh> dataSources;
    @Nullable
    private UxActionContinuationKind continuation;

    private UxDataSourcesRefresh(String dataSourcesCaption, List<UxDataSourceRefresh> dataSources) {
        this.dataSourceCaption = dataSourcesCaption;
        this.dataSources = dataSources;
    }

    public static UxDataSourcesRefresh create(UxBabylonService babylon, UxDataSourceRefresh dataSource) {
        return create(babylon, Collections.singletonList(dataSource));
    }

    public static UxDataSourcesRefresh create(UxBabylonService babylon, List<UxDataSourceRefresh> dataSources) {
        return new UxDataSourcesRefresh( babylon.translate("refresh_dataSourceCaption"), dataSources);
    }

    /**
     * Sets the continuation in place and returns this same object, so it can be chained after
     * create; the field stays null unless this is called.
     */
    public UxDataSourcesRefresh withContinuation(UxActionContinuationKind continuation) {
        this.continuation = continuation;
        return this;
    }

    public boolean isUpdated() {
        for (UxDataSourceRefresh dataSource : dataSources) {
            if( dataSource.isUpdated() ) {
                return true;
            }
        }

        return false;
    }

    public boolean hasError() {
        for (UxDataSourceRefresh dataSource : dataSources) {
            if (dataSource.hasError()) {
                return true;
            }
        }

        return false;
    }
}
