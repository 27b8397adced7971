package rallemex.iccube.builder.model.impl.table;

import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows read (browsed) from a table, with the columns they are read for.
 */
public class OlapBuilderBaseDataTableRows {

    private final List<IOlapBuilderDataColumnDef> columns;

    private final List<OlapBuilderBaseDataTableRow> rows = new ArrayList<>();

    public OlapBuilderBaseDataTableRows(List<IOlapBuilderDataColumnDef> columns) {
        this.columns = columns;
    }

    public List<IOlapBuilderDataColumnDef> getColumns() {
        return columns;
    }

    public List<OlapBuilderBaseDataTableRow> getRows() {
        return rows;
    }

    public void addRow(List<Object> values) {
        rows.add(new OlapBuilderBaseDataTableRow(columns, values));
    }
}
