package rallemex.iccube.builder.model.impl.view.common;

import rallemex.common.collection.CdSetList;
import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.OlapBuilderReferenceSolver;
import rallemex.iccube.builder.common.OlapBuilderMarkedProperty;
import rallemex.iccube.builder.common.OlapBuilderTypeUIXmlIdentifier;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRowListener;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByKind;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.status.OlapBuilderDataColumnRefreshStatus;
import rallemex.iccube.builder.type.OlapBuilderInputType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A data view: rows computed from other tables and views (referenced by id). Its columns follow
 * from the columns of what it reads (see solveColumns) and keep the user settings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseDataView<DV extends OlapBuilderBaseDataView> implements IOlapBuilderDataViewDef<DV> {

    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderBaseDataView.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapBuilderBaseDataView.class, "description", CdProperty.Access.FIELD);
    public static final CdProperty COLUMNS = new CdReadWriteProperty(OlapBuilderBaseDataView.class, "columns", CdProperty.Access.FIELD);
    public static final CdProperty TYPE_UI = new OlapBuilderMarkedProperty(OlapBuilderBaseDataView.class, "typeUI", OlapBuilderTypeUIXmlIdentifier.class);

    @XmlAttribute(name = "id")
    private String id = java.util.UUID.randomUUID().toString();

    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    @XmlElement(name = "column")
    private List<OlapBuilderDataColumn> columns = new ArrayList<>();

    /**
     * The tables and views read (in the order of getInternalTabularDataIds), once solved.
     */
    @XmlTransient
    private List<IOlapBuilderTabularDataDef> inputs = new ArrayList<>();

    @XmlTransient
    private final List<IOlapBuilderTableRowListener> listeners = new ArrayList<>();

    protected OlapBuilderBaseDataView() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * A new id (e.g. for a copy).
     */
    public void resetId() {
        this.id = java.util.UUID.randomUUID().toString();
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

    /**
     * The type of the view (the UI shows its translated label).
     */
    public String getTypeUI() {
        return getClass().getSimpleName();
    }

    @Override
    public String getHelpUrl() {
        return null;
    }

    @Override
    public boolean isView() {
        return true;
    }

    @Override
    public IOlapBuilderUsedByKind getUsedByTag() {
        return IOlapBuilderUsedByKind.view;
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

    @Override
    public List<IOlapBuilderDataColumnDef> getSelectedColumnsForUX() {
        return getSelectedColumns();
    }

    @Override
    public List<IOlapBuilderDataColumnDef> getSortedSelectedColumnsUX() {
        final List<IOlapBuilderDataColumnDef> selected = getSelectedColumns();
        selected.sort(IOlapBuilderDataColumnDef.SORTED_COLUMNS);
        return selected;
    }

    /**
     * The ids of the tables and views the view reads.
     */
    @Override
    public abstract List<String> getInternalTabularDataIds();

    /**
     * Replaces a referenced id (the table or view read) by another one.
     */
    protected abstract void replaceInternalId(String fromId, String toId);

    /**
     * After the ids of two tabular data have been swapped, a view that now reads itself reads
     * again the data it read before (previousId).
     */
    public void undoSwitchTableIfColliding(String previousId) {
        if (getInternalTabularDataIds().contains(id)) {
            replaceInternalId(id, previousId);
        }
    }

    @Override
    public void addListener(IOlapBuilderTableRowListener listener) {
        listeners.add(listener);
    }

    public List<IOlapBuilderTableRowListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    public List<IOlapBuilderTabularDataDef> getInputs() {
        return new ArrayList<>(inputs);
    }

    @Override
    public void solveReferences(OlapBuilderReferenceSolver solver, OlapBuilderViewCycleDetector detector) {
        detector.enter(this);
        try {
            final List<IOlapBuilderTabularDataDef> solved = new ArrayList<>();
            for (String inputId : getInternalTabularDataIds()) {
                final IOlapBuilderTabularDataDef input = solver.getTabularData(inputId);
                if (input != null) {
                    input.solveReferences(solver, detector);
                    solved.add(input);
                }
            }
            this.inputs = solved;
        } finally {
            detector.leave(this);
        }
    }

    @Override
    public CdSetList<IOlapBuilderDataTableDef> getUnderlyingTables() {
        final CdSetList<IOlapBuilderDataTableDef> tables = new CdSetList<>();
        for (IOlapBuilderTabularDataDef input : inputs) {
            tables.addAll(input.getUnderlyingTables());
        }
        return tables;
    }

    @Override
    public List<IOlapBuilderDataViewDef> getAllViews() {
        final List<IOlapBuilderDataViewDef> views = new ArrayList<>();
        views.add(this);
        for (IOlapBuilderTabularDataDef input : inputs) {
            for (IOlapBuilderDataViewDef view : input.getAllViews()) {
                if (!views.contains(view)) {
                    views.add(view);
                }
            }
        }
        return views;
    }

    /**
     * The columns of the view computed from the selected columns of its (solved) inputs.
     */
    protected abstract List<OlapBuilderDataColumn> computeColumns(List<IOlapBuilderTabularDataDef> inputs);

    /**
     * Recomputes the columns from the inputs, keeping the settings (selection, type...) of the
     * columns already there.
     */
    public void solveColumns() {
        final List<OlapBuilderDataColumn> computed = computeColumns(inputs);
        for (OlapBuilderDataColumn column : computed) {
            for (OlapBuilderDataColumn existing : columns) {
                if (Objects.equals(existing.getName(), column.getName())) {
                    column.updateFrom(existing, new OlapBuilderDataColumnRefreshStatus(column.getName()));
                    break;
                }
            }
        }
        columns.clear();
        columns.addAll(computed);
    }

    /**
     * Computes the rows of the view (values in the order of getAllColumns) from the rows of its
     * inputs (values in the order of their selected columns).
     */
    public abstract void readRows(TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception;

    /**
     * Reads the rows of a table or view: values in the order of its selected columns.
     */
    public interface TabularRowsReader {
        void read(IOlapBuilderTabularDataDef data, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception;
    }

    /**
     * A copy of the column (same name and type) for the view.
     */
    protected static OlapBuilderDataColumn copyColumn(IOlapBuilderDataColumnDef column) {
        return new OlapBuilderDataColumn(column.getType(), column.getTableType(), column.getName());
    }

    protected static OlapBuilderDataColumn copyColumn(IOlapBuilderDataColumnDef column, String name) {
        return new OlapBuilderDataColumn(column.getType(), column.getTableType(), name);
    }

    protected static OlapBuilderDataColumn newColumn(OlapBuilderInputType type, String name) {
        return new OlapBuilderDataColumn(type, type.name(), name);
    }

    /**
     * The position of the column (by name) in the selected columns of the data, -1 when none.
     */
    protected static int position(IOlapBuilderTabularDataDef data, @Nullable String columnName) {
        final List<IOlapBuilderDataColumnDef> selected = data.getSelectedColumns();
        for (int pos = 0; pos < selected.size(); pos++) {
            if (selected.get(pos).getName().equals(columnName)) {
                return pos;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
