package rallemex.iccube.gvi.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * GVI data table written by Gson: columns ("cols"), rows ("rows") and optional custom properties
 * ("p").
 */
public class GviTable {

    private final List<GviColumnDescription> cols = new ArrayList<>();
    private final List<GviTableRow> rows = new ArrayList<>();

    @Nullable
    private Map<String, Object> p;

    public void addColumn(GviColumnDescription column) {
        cols.add(column);
    }

    public void addRow(GviTableRow row) {
        rows.add(row);
    }

    public void setCustomProperty(String name, Object value) {
        if (p == null) {
            p = new LinkedHashMap<>();
        }
        p.put(name, value);
    }

    public List<GviColumnDescription> getColumnDescriptions() {
        return cols;
    }

    public List<GviTableRow> getRows() {
        return rows;
    }
}
