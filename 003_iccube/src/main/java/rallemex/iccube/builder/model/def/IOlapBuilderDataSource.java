package rallemex.iccube.builder.model.def;

import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderCreateTypedDataTableWizard;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import java.util.List;
import java.util.Set;

/**
 * A data source of a schema (JDBC database, directory of CSV files...) and its tables.
 */
public interface IOlapBuilderDataSource<DT extends IOlapBuilderDataTableDef> extends IOlapBuilderNamedDef {

    void setName(String name);

    String getDescription();

    /**
     * Id of the data source type (translated by the UI).
     */
    String getTypeId();

    String getHelpUrl();

    <T extends IOlapBuilderDataTableDef> List<T> getTables();

    IOlapBuilderDataTableDef getTableByName(String name);

    void removeAllTable();

    void moveAllTablesTo(IOlapBuilderDataSource target);

    /**
     * A new table (not yet added) for the given name as discovered in the data source.
     */
    IOlapBuilderDataTableDef createEmptyDiscoverTable(String tableName);

    IOlapBuilderConnection createConnection(OlapRuntimeContext context, boolean forCheckOrRefresh);

    /**
     * Refreshes what the data source keeps from the actual source; true when the definition changed.
     */
    boolean refreshCachedEntities(IOlapBuilderConnection connection);

    /**
     * A copy of this data source with only the given tables.
     */
    IOlapBuilderDataSource cloneForDimensionBrowsing(Set<IOlapBuilderDataTableDef> tables);

    UxBuilderCreateTypedDataTableWizard setupCreateDataTableWizard();
}
