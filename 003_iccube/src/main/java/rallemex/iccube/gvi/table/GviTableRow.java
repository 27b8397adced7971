package rallemex.iccube.gvi.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Row of a GVI data table: one cell per column, in the order of the columns, and optional custom
 * properties.
 */
public class GviTableRow {

    private final List<Cell> c = new ArrayList<>();

    @Nullable
    private Map<String, Object> p;

    public void addCell(Object value) {
        c.add(new Cell(value));
    }

    public void setCustomProperty(String name, Object value) {
        if (p == null) {
            p = new LinkedHashMap<>();
        }
        p.put(name, value);
    }

    private static class Cell {
        private final Object v;

        Cell(Object v) {
            this.v = v;
        }
    }
}
