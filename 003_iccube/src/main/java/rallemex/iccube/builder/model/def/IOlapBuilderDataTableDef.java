package rallemex.iccube.builder.model.def;

import java.util.Map;

/**
 * A table (or file, statement...) of a data source.
 */
public interface IOlapBuilderDataTableDef<DS extends IOlapBuilderDataSource> extends IOlapBuilderTabularDataDef {

    IOlapBuilderDataSource getDataSource();

    void setDataSource(IOlapBuilderDataSource dataSource);

    /**
     * True when the table is one the data source lists (discovered), false for a user defined statement.
     */
    boolean isDiscoveredInDataSource();

    /**
     * The name of the table as known by the data source (file name, table name).
     */
    String getFileName();

    /**
     * Position of every column (by name) in the table.
     */
    Map<String, Integer> createAllColumnsPositions();

    /**
     * Whether saving the given (edited) table requires its columns to be discovered again.
     */
    boolean isRefreshColumnOnUpdate(IOlapBuilderDataTableDef edited);

    void setDescription(String description);

    /**
     * The selected column of that name, null when none.
     */
    IOlapBuilderDataColumnDef lookupSelectedColumn(String name);

    /**
     * A new id (e.g. for a copy).
     */
    void resetId();
}
