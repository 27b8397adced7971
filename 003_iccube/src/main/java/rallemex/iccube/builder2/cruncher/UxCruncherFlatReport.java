package rallemex.iccube.builder2.cruncher;

import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The distinct values of the columns of a table and how many rows hold each of them.
 */
public class UxCruncherFlatReport {

    private final List<IOlapBuilderDataColumnDef> columns;

    private final Map<IOlapBuilderDataColumnDef, Map<Comparable, Integer>> counts = new LinkedHashMap<>();

    private final Map<IOlapBuilderDataColumnDef, Integer> nullCounts = new HashMap<>();

    private int rowCount;

    public UxCruncherFlatReport(List<IOlapBuilderDataColumnDef> columns) {
        this.columns = new ArrayList<>(columns);
        for (IOlapBuilderDataColumnDef column : columns) {
            counts.put(column, new HashMap<>());
        }
    }

    /**
     * Counts the values of one row (in the order of the columns).
     */
    public void addRow(List<?> values) {
        rowCount++;
        for (int ii = 0; ii < columns.size(); ii++) {
            final Object value = ii < values.size() ? values.get(ii) : null;
            final IOlapBuilderDataColumnDef column = columns.get(ii);
            if (value == null) {
                nullCounts.merge(column, 1, Integer::sum);
            } else {
                counts.get(column).merge(value instanceof Comparable c ? c : value.toString(), 1, Integer::sum);
            }
        }
    }

    public List<IOlapBuilderDataColumnDef> getColumns() {
        return columns;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * The rows holding the value (null: the rows without value).
     */
    public int getExistingCount(IOlapBuilderDataColumnDef column, @Nullable Comparable value) {
        if (value == null) {
            return nullCounts.getOrDefault(column, 0);
        }
        final Map<Comparable, Integer> values = counts.get(column);
        return values != null ? values.getOrDefault(value, 0) : 0;
    }

    /**
     * The number of distinct (non null) values of the column.
     */
    public int getExistingCountUnique(IOlapBuilderDataColumnDef column) {
        final Map<Comparable, Integer> values = counts.get(column);
        return values != null ? values.size() : 0;
    }

    /**
     * For each column, its count values held by the most rows (most first when mostFirst, else the
     * least first); the empty text is left out (reported apart).
     */
    public Map<IOlapBuilderDataColumnDef, Comparable[]> getTopValues(int count, boolean mostFirst) {
        final Map<IOlapBuilderDataColumnDef, Comparable[]> top = new LinkedHashMap<>();
        for (Map.Entry<IOlapBuilderDataColumnDef, Map<Comparable, Integer>> column : counts.entrySet()) {
            Comparator<Map.Entry<Comparable, Integer>> order = Map.Entry.comparingByValue();
            final Comparable[] values = column.getValue().entrySet().stream()
                .filter(entry -> !"".equals(entry.getKey()))
                .sorted(order.reversed())
                .limit(count)
                .map(Map.Entry::getKey)
                .toArray(Comparable[]::new);
            if (!mostFirst) {
                Collections.reverse(Arrays.asList(values));
            }
            top.put(column.getKey(), values);
        }
        return top;
    }
}
