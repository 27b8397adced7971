/*
 * Holds the refresh report for one data source: a translated caption, the source name, the
 * per-table reports and an optional translated notice that its cached entities changed. The create
 * methods build it from a translation service, and isUpdated and hasError fold the table reports
 * into single flags that the enclosing UxDataSourcesRefresh combines.
 */
package rallemex.iccube.ux.builder.queries.datatable.refresh;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataSourceRefresh implements UxSerializable {
    private final String tableCaption;  //  static text
    private final String dataSourceName;
    private final List<UxTableRefresh> tables;
    /**
     * Translated cache notice, set only when create was told the persistency changed and null
     * otherwise; its presence alone makes isUpdated true.
     */
    @Nullable
    private final String changedPersistency;

    private UxDataSourceRefresh(String tableCaption,
                                String dataSourceName,
                                List<UxTableRefresh> tables,
                                @Nullable String changedPersistency)  {
        this.tableCaption = tableCaption;
        this.dataSourceName = dataSourceName;
        this.tables = tables;
        this.changedPersistency = changedPersistency;
    }

    /**
     * A null table gives an empty table list, so the result can still report a persistency change
     * with no tables at all.
     */
    public static UxDataSourceRefresh create(UxBabylonService babylon, String dataSourceName, UxTableRefresh table, boolean changedPersistency) {
        return create(babylon, dataSourceName, table == null ? Collections.emptyList() : Collections.singletonList(table), changedPersistency);
    }

    public static UxDataSourceRefresh create(UxBabylonService babylon, String dataSourceName, List<UxTableRefresh> tables, boolean changedPersistency) {
        String caption = babylon.translate("refresh_tableCaption");
        String changedPersistencyS = changedPersistency ? babylon.translate("refresh_datasource_cache", dataSourceName) : null;
        return new UxDataSourceRefresh(caption, dataSourceName, tables, changedPersistencyS);
    }

    public boolean isUpdated() {
        if( changedPersistency != null ) {
            return true;
        }

        for (UxTableRefresh table : tables) {
            if( table.isUpdated() ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only table errors count here; a persistency change is never treated as an error.
     */
    public boolean hasError() {
        for (UxTableRefresh table : tables) {
            if (table.hasError()) {
                return true;
            }
        }

        return false;
    }
}
