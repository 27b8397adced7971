// Stand-in for the OLAP engine's SqlTidyTableHelper: the engine is not part of this build.
package rallemex.iccube.tidytable.sql;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRow;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRowListener;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.tidytable.drillthrough.MdxDrillthroughTidyTableColumn;

/**
 * Collects the rows of a table (as it is processed) into a tidy table: at most tidyMaxRowCount
 * rows (no limit when null).
 */
public class SqlTidyTableHelper implements IOlapBuilderTableRowListener {

    private final int tidyMaxRowCount;
    @Nullable
    private List<IOlapBuilderDataColumnDef> selected;
    private final List<MdxDrillthroughTidyTableColumn> columns = new ArrayList<>();
    private int rowCount;
    private boolean tidyMaxRowCountReached;

    public SqlTidyTableHelper(final IOlapBuilderDataTableDef<?> table, @Nullable final Integer tidyMaxRowCount) {
        this.tidyMaxRowCount = tidyMaxRowCount != null && tidyMaxRowCount >= 0 ? tidyMaxRowCount : Integer.MAX_VALUE;
        table.addListener(this);
    }

    @Override
    public synchronized void onRow(final IOlapBuilderTabularDataDef data, final IOlapBuilderTableRow row) {
        if (selected == null) {
            selected = new ArrayList<>(data.getSelectedColumns());
            for (final IOlapBuilderDataColumnDef column : selected) {
                columns.add(new MdxDrillthroughTidyTableColumn(column.getName()));
            }
        }
        if (rowCount >= tidyMaxRowCount) {
            tidyMaxRowCountReached = true;
            return;
        }
        for (int cc = 0; cc < selected.size(); cc++) {
            columns.get(cc).addValue(row.getJavaNativeDataValue(selected.get(cc)));
        }
        rowCount++;
    }

    public synchronized SqlTidyTable toTidyTable() {
        for (final MdxDrillthroughTidyTableColumn column : columns) {
            column.inferType();
            column.compact();
            column.freeze();
        }
        return new SqlTidyTable(new ArrayList<>(columns), rowCount, tidyMaxRowCount, tidyMaxRowCountReached);
    }
}
