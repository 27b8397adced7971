package rallemex.iccube.builder.model.def;

import rallemex.common.collection.CdSetList;
import rallemex.iccube.builder.OlapBuilderReferenceSolver;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderViewCycleDetector;

import java.util.List;

/**
 * Rows and columns a schema reads: a data table of a data source or a data view.
 */
public interface IOlapBuilderTabularDataDef extends IOlapBuilderNamedDef {

    String getId();

    void setId(String id);

    void setName(String name);

    String getDescription();

    boolean isView();

    List<IOlapBuilderDataColumnDef> getAllColumns();

    List<IOlapBuilderDataColumnDef> getSelectedColumns();

    /**
     * The selected columns as shown by the UI (views: resolved best-effort).
     */
    default List<IOlapBuilderDataColumnDef> getSelectedColumnsForUX() {
        return getSelectedColumns();
    }

    /**
     * The selected columns sorted by name (as shown in the UI).
     */
    List<IOlapBuilderDataColumnDef> getSortedSelectedColumnsUX();

    void addListener(IOlapBuilderTableRowListener listener);

    /**
     * The data tables this tabular data finally reads (itself for a table).
     */
    CdSetList<IOlapBuilderDataTableDef> getUnderlyingTables();

    /**
     * The views this tabular data depends on, itself included when a view.
     */
    List<IOlapBuilderDataViewDef> getAllViews();

    void solveReferences(OlapBuilderReferenceSolver solver, OlapBuilderViewCycleDetector detector);
}
