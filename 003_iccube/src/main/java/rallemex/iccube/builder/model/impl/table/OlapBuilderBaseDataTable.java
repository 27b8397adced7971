package rallemex.iccube.builder.model.impl.table;

import rallemex.common.collection.CdSetList;
import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.OlapBuilderReferenceSolver;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRowListener;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderViewCycleDetector;
import rallemex.iccube.enums.OlapIncrementalLoadStrategy;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A table of a data source: its columns (discovered from the source, then selected by the user)
 * and how its rows are read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseDataTable<DS extends OlapBuilderBaseDataSource> implements IOlapBuilderDataTableDef<DS> {

    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderBaseDataTable.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapBuilderBaseDataTable.class, "description", CdProperty.Access.FIELD);
    public static final CdProperty ALL_PERSISTENT_COLUMNS = new CdReadWriteProperty(OlapBuilderBaseDataTable.class, "columns", CdProperty.Access.FIELD);
    public static final CdProperty INCREMENTAL_LOAD_STRATEGY = new CdReadWriteProperty(OlapBuilderBaseDataTable.class, "incrementalLoadStrategy", CdProperty.Access.FIELD);
    public static final CdProperty INCREMENTAL_LOAD_COLUMN_NAME = new CdReadWriteProperty(OlapBuilderBaseDataTable.class, "incrementalLoadColumnName", CdProperty.Access.FIELD);

    /**
     * Receives the raw values of the rows read from the table; returns false to stop reading.
     */
    public interface RowConsumer {
        boolean onRow(List<Object> values);
    }

    @XmlAttribute(name = "id")
    private String id = UUID.randomUUID().toString();

    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    @XmlElement(name = "column")
    private List<OlapBuilderDataColumn> columns = new ArrayList<>();

    @XmlElement(name = "incrementalLoadStrategy")
    private String incrementalLoadStrategy;

    @XmlElement(name = "incrementalLoadColumnName")
    private String incrementalLoadColumnName;

    @XmlTransient
    private IOlapBuilderDataSource dataSource;

    @XmlTransient
    private final List<IOlapBuilderTableRowListener> listeners = new ArrayList<>();

    protected OlapBuilderBaseDataTable() {
    }

    protected OlapBuilderBaseDataTable(String name) {
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void resetId() {
        this.id = UUID.randomUUID().toString();
    }

    public void setIncrementalLoadStrategy(OlapIncrementalLoadStrategy strategy) {
        this.incrementalLoadStrategy = strategy != null ? strategy.name() : null;
    }

    @Override
    @Nullable
    public IOlapBuilderDataColumnDef lookupSelectedColumn(@Nullable String name) {
        for (IOlapBuilderDataColumnDef column : getSelectedColumns()) {
            if (column.getName() != null && column.getName().equals(name)) {
                return column;
            }
        }
        return null;
    }

    @Override
    public boolean isView() {
        return false;
    }

    @Override
    public IOlapBuilderDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void setDataSource(IOlapBuilderDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public boolean isDiscoveredInDataSource() {
        return true;
    }

    /**
     * The name of a discovered table is the one of the source (not edited).
     */
    public boolean isNameReadOnly() {
        return isDiscoveredInDataSource();
    }

    @Override
    public String getFileName() {
        return name;
    }

    /**
     * The columns of the table as found in the source (not yet added to the table).
     */
    protected abstract List<IOlapBuilderDataColumnDef> doDiscoverAllColumns(OlapRuntimeContext context, IOlapBuilderConnection connection) throws Exception;

    /**
     * Reads the raw values of the rows (all the columns found in the source, in their order) until
     * the consumer stops or limit rows (when positive) are read.
     */
    public abstract void readRows(OlapRuntimeContext context, IOlapBuilderConnection connection, int limit, RowConsumer consumer) throws Exception;

    /**
     * The columns found in the source; on error the error is added to the manager and no column is
     * returned.
     */
    public List<IOlapBuilderDataColumnDef> discoverAllColumns(OlapRuntimeContext context, IOlapBuilderConnection connection, OlapBuilderErrorManager errorManager) {
        try {
            return doDiscoverAllColumns(context, connection);
        } catch (Exception ex) {
            errorManager.addError(OlapBuilderErrorCode.DATASOURCE_READ_ERROR, name, String.valueOf(ex.getMessage()));
            return new ArrayList<>();
        }
    }

    public List<IOlapBuilderDataColumnDef> discoverAllColumnsForRefresh(OlapRuntimeContext context, IOlapBuilderConnection connection, OlapBuilderErrorManager errorManager) {
        return discoverAllColumns(context, connection, errorManager);
    }

    @Override
    public List<IOlapBuilderDataColumnDef> getAllColumns() {
        return new ArrayList<>(columns);
    }

    @Override
    public List<IOlapBuilderDataColumnDef> getSelectedColumns() {
        final List<IOlapBuilderDataColumnDef> selected = new ArrayList<>();
        for (OlapBuilderDataColumn column : columns) {
            if (column.isSelected()) {
                selected.add(column);
            }
        }
        return selected;
    }

    public IOlapBuilderDataColumnDef getSelectedColumn(int index) {
        return getSelectedColumns().get(index);
    }

    @Override
    public List<IOlapBuilderDataColumnDef> getSortedSelectedColumnsUX() {
        final List<IOlapBuilderDataColumnDef> selected = getSelectedColumns();
        selected.sort(IOlapBuilderDataColumnDef.SORTED_COLUMNS);
        return selected;
    }

    public void clearColumns() {
        columns.clear();
    }

    public void addColumn(IOlapBuilderDataColumnDef column) {
        columns.add((OlapBuilderDataColumn) column);
    }

    public void resetColumns(List<IOlapBuilderDataColumnDef> newColumns) {
        columns.clear();
        for (IOlapBuilderDataColumnDef column : newColumns) {
            addColumn(column);
        }
    }

    /**
     * The column of the same name (case insensitive), null when none.
     */
    @Nullable
    public IOlapBuilderDataColumnDef lookupColumn(IOlapBuilderDataColumnDef column) {
        for (OlapBuilderDataColumn existing : columns) {
            if (existing.getName() != null && existing.getName().equalsIgnoreCase(column.getName())) {
                return existing;
            }
        }
        return null;
    }

    @Nullable
    public Integer lookupColumnPosition(IOlapBuilderDataColumnDef column) {
        for (int pos = 0; pos < columns.size(); pos++) {
            if (columns.get(pos).getName() != null && columns.get(pos).getName().equalsIgnoreCase(column.getName())) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Whether the columns are read by position (files), so that a moved column is a change.
     */
    public boolean isColumnPositionRelevant() {
        return false;
    }

    @Override
    public Map<String, Integer> createAllColumnsPositions() {
        final Map<String, Integer> positions = new HashMap<>();
        for (int pos = 0; pos < columns.size(); pos++) {
            positions.put(columns.get(pos).getName(), pos);
        }
        return positions;
    }

    @Override
    public boolean isRefreshColumnOnUpdate(IOlapBuilderDataTableDef edited) {
        return !java.util.Objects.equals(getFileName(), edited.getFileName());
    }

    @Override
    public void addListener(IOlapBuilderTableRowListener listener) {
        listeners.add(listener);
    }

    public List<IOlapBuilderTableRowListener> getListeners() {
        return listeners;
    }

    @Override
    public CdSetList<IOlapBuilderDataTableDef> getUnderlyingTables() {
        final CdSetList<IOlapBuilderDataTableDef> tables = new CdSetList<>();
        tables.add(this);
        return tables;
    }

    @Override
    public List<IOlapBuilderDataViewDef> getAllViews() {
        return new ArrayList<>();
    }

    @Override
    public void solveReferences(OlapBuilderReferenceSolver solver, OlapBuilderViewCycleDetector detector) {
        // a table references no other tabular data
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
