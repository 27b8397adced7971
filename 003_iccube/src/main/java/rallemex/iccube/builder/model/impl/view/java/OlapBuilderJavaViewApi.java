package rallemex.iccube.builder.model.impl.view.java;

import rallemex.iccube.builder.model.impl.view.groupby.Aggregators;
import rallemex.iccube.builder.type.OlapBuilderInputType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * What the code of a Java view sees, as the code completion lists it (UxCodeCompletionJava): the
 * code is the body of Code.onRow, run for each row of the main table (mainTableRow) with the view's
 * context, the main table and the cached table (the first other table or view the view reads,
 * null when none); the rows it fires are the rows of the view.
 */
public final class OlapBuilderJavaViewApi {

    private OlapBuilderJavaViewApi() {
    }

    /**
     * The compiled code of a Java view.
     */
    public interface Code {
        void onRow(ViewContext context, TableDef mainTable, IOlapDataTableRow mainTableRow, CachedTable cachedTable) throws Exception;
    }

    public interface IOlapColumnDef {
        int getIndex();

        String getName();

        OlapBuilderInputType getType();

        String getTableType();
    }

    /**
     * The name and the columns of a table (the view, the main table or the cached table).
     */
    public static final class TableDef {
        private final String name;
        private final List<IOlapColumnDef> columns;

        TableDef(String name, List<IOlapColumnDef> columns) {
            this.name = name;
            this.columns = Collections.unmodifiableList(columns);
        }

        public String getName() {
            return name;
        }

        public List<IOlapColumnDef> getColumns() {
            return columns;
        }

        public IOlapColumnDef getColumn(String columnName) {
            return columns.stream().filter(c -> c.getName().equals(columnName)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no column [" + columnName + "] in [" + name + "]"));
        }

        IOlapDataTableRow newRow(List<Object> values) {
            return new Row(this, new ArrayList<>(values));
        }
    }

    private record Column(int getIndex, String getName, OlapBuilderInputType getType, String getTableType) implements IOlapColumnDef {
    }

    static IOlapColumnDef column(int index, String name, OlapBuilderInputType type, String tableType) {
        return new Column(index, name, type, tableType);
    }

    /**
     * A row of a table: its values by column (getAs... converts them to that type).
     */
    public interface IOlapDataTableRow {
        TableDef getTableDef();

        Object get(IOlapColumnDef columnDef);

        void set(String columnName, Object value);

        default Object get(String columnName) {
            return get(getColumn(columnName));
        }

        default List<IOlapColumnDef> getColumns() {
            return getTableDef().getColumns();
        }

        default IOlapColumnDef getColumn(String columnName) {
            return getTableDef().getColumn(columnName);
        }

        default Object toValue(IOlapColumnDef columnDef, Object value) {
            return columnDef.getType().getTypeConverter().toJavaNativeValue(columnDef.getName(), value);
        }

        default Object[] getAsArray(IOlapColumnDef columnDef) {
            return (Object[]) get(columnDef);
        }

        default Integer getAsInteger(IOlapColumnDef columnDef) {
            return (Integer) as(OlapBuilderInputType.INTEGER, columnDef);
        }

        default Long getAsLong(IOlapColumnDef columnDef) {
            return (Long) as(OlapBuilderInputType.LONG, columnDef);
        }

        default Double getAsDouble(IOlapColumnDef columnDef) {
            return (Double) as(OlapBuilderInputType.DOUBLE, columnDef);
        }

        default String getAsString(IOlapColumnDef columnDef) {
            return (String) as(OlapBuilderInputType.STRING, columnDef);
        }

        default LocalDate getAsDate(IOlapColumnDef columnDef) {
            return (LocalDate) as(OlapBuilderInputType.DATE, columnDef);
        }

        default LocalDateTime getAsDateTime(IOlapColumnDef columnDef) {
            return (LocalDateTime) as(OlapBuilderInputType.DATETIME, columnDef);
        }

        private Object as(OlapBuilderInputType type, IOlapColumnDef columnDef) {
            return type.getTypeConverter().toJavaNativeValue(columnDef.getName(), get(columnDef));
        }

        default Integer getAsInteger(String columnName) {
            return getAsInteger(getColumn(columnName));
        }

        default Long getAsLong(String columnName) {
            return getAsLong(getColumn(columnName));
        }

        default Double getAsDouble(String columnName) {
            return getAsDouble(getColumn(columnName));
        }

        default String getAsString(String columnName) {
            return getAsString(getColumn(columnName));
        }

        default LocalDate getAsDate(String columnName) {
            return getAsDate(getColumn(columnName));
        }

        default LocalDateTime getAsDateTime(String columnName) {
            return getAsDateTime(getColumn(columnName));
        }
    }

    private record Row(TableDef getTableDef, List<Object> values) implements IOlapDataTableRow {
        @Override
        public Object get(IOlapColumnDef columnDef) {
            return values.get(columnDef.getIndex());
        }

        @Override
        public void set(String columnName, Object value) {
            values.set(getColumn(columnName).getIndex(), value);
        }
    }

    /**
     * New rows of the view (empty or copied from a row, by column name) and the rows fired as the
     * rows of the view.
     */
    public static final class ViewContext {
        private final TableDef view;
        private final Consumer<List<Object>> fired;

        ViewContext(TableDef view, Consumer<List<Object>> fired) {
            this.view = view;
            this.fired = fired;
        }

        public IOlapDataTableRow newRow() {
            return view.newRow(Arrays.asList(new Object[view.getColumns().size()]));
        }

        public IOlapDataTableRow copyRow(IOlapDataTableRow row) {
            final IOlapDataTableRow copy = newRow();
            for (IOlapColumnDef column : row.getColumns()) {
                if (view.getColumns().stream().anyMatch(c -> c.getName().equals(column.getName()))) {
                    copy.set(column.getName(), row.get(column));
                }
            }
            return copy;
        }

        public void fireRow(IOlapDataTableRow row) {
            final IOlapDataTableRow viewRow = row.getTableDef() == view ? row : copyRow(row);
            fired.accept(view.getColumns().stream().map(viewRow::get).toList());
        }
    }

    /**
     * The rows of a table or view read once, in memory.
     */
    public static final class CachedTable {
        private final TableDef def;
        private final List<IOlapDataTableRow> rows;

        CachedTable(TableDef def, List<IOlapDataTableRow> rows) {
            this.def = def;
            this.rows = rows;
        }

        public IOlapDataTableRow row(int rowNumber) {
            return rows.get(rowNumber);
        }

        public int count() {
            return rows.size();
        }

        public List<IOlapColumnDef> columns() {
            return def.getColumns();
        }

        public Stream<IOlapDataTableRow> stream() {
            return rows.stream();
        }

        public Object get(int rowId, String columnName) {
            return rows.get(rowId).get(columnName);
        }

        public void set(int rowId, String columnName, Object newValue) {
            rows.get(rowId).set(columnName, newValue);
        }

        /**
         * The aggregation (SUM, COUNT, MIN, MAX, AVG: see Aggregators) of the values of the column.
         */
        public Object aggregate(String columnName, String aggregationType) {
            final Aggregators.Aggregator aggregator = function(aggregationType).create();
            rows.forEach(row -> aggregator.add(row.get(columnName)));
            return aggregator.result();
        }

        public Object min(String columnName) {
            return aggregate(columnName, "MIN");
        }

        public Object max(String columnName) {
            return aggregate(columnName, "MAX");
        }

        public Object sum(String columnName) {
            return aggregate(columnName, "SUM");
        }

        public Object countNotNull(String columnName) {
            return aggregate(columnName, "COUNT");
        }

        public Set<Object> distinct(String columnName) {
            final Set<Object> values = new LinkedHashSet<>();
            rows.forEach(row -> values.add(row.get(columnName)));
            return values;
        }

        public Set<List<Object>> distinct(List<String> columnNames) {
            final Set<List<Object>> values = new LinkedHashSet<>();
            rows.forEach(row -> values.add(columnNames.stream().map(row::get).toList()));
            return values;
        }

        /**
         * The groupBy columns and, per group, the aggregation (aggregationTypes, one per column) of the
         * aggregation columns.
         */
        public CachedTable groupBy(List<String> groupByColumns, List<String> aggregationColumns, List<String> aggregationTypes) {
            final List<IOlapColumnDef> columns = new ArrayList<>();
            groupByColumns.forEach(name -> columns.add(column(columns.size(), name, def.getColumn(name).getType(), def.getColumn(name).getTableType())));
            for (int ii = 0; ii < aggregationColumns.size(); ii++) {
                final OlapBuilderInputType type = function(aggregationTypes.get(ii)).resultType(def.getColumn(aggregationColumns.get(ii)).getType());
                columns.add(column(columns.size(), aggregationColumns.get(ii), type, type.name()));
            }
            final Map<List<Object>, List<Aggregators.Aggregator>> groups = new LinkedHashMap<>();
            for (IOlapDataTableRow row : rows) {
                final List<Aggregators.Aggregator> aggregators = groups.computeIfAbsent(groupByColumns.stream().map(row::get).toList(),
                    key -> aggregationTypes.stream().map(type -> function(type).create()).toList());
                for (int ii = 0; ii < aggregationColumns.size(); ii++) {
                    aggregators.get(ii).add(row.get(aggregationColumns.get(ii)));
                }
            }
            final TableDef grouped = new TableDef(def.getName(), columns);
            final List<IOlapDataTableRow> groupedRows = new ArrayList<>();
            groups.forEach((key, aggregators) -> {
                final List<Object> values = new ArrayList<>(key);
                aggregators.forEach(aggregator -> values.add(aggregator.result()));
                groupedRows.add(grouped.newRow(values));
            });
            return new CachedTable(grouped, groupedRows);
        }

        public CachedTable filter(String columnName, Object value) {
            return filter(columnName, Collections.singleton(value));
        }

        public CachedTable filter(String columnName, Collection<?> values) {
            return new CachedTable(def, new ArrayList<>(rows.stream().filter(row -> values.contains(row.get(columnName))).toList()));
        }

        public IOlapDataTableRow firstMatching(String columnName, Object value) {
            return firstMatching(columnName, Collections.singleton(value));
        }

        public IOlapDataTableRow firstMatching(String columnName, Collection<?> values) {
            return rows.stream().filter(row -> values.contains(row.get(columnName))).findFirst().orElse(null);
        }

        public void replace(String columnName, Object lookupValue, Object newValue) {
            rows.stream().filter(row -> Objects.equals(lookupValue, row.get(columnName))).forEach(row -> row.set(columnName, newValue));
        }

        /**
         * Missing (null) values take the value of the previous row.
         */
        public void fillMissingPrev(String columnName) {
            for (int ii = 1; ii < rows.size(); ii++) {
                if (get(ii, columnName) == null) {
                    set(ii, columnName, get(ii - 1, columnName));
                }
            }
        }

        /**
         * Missing (null) values take the value of the next row.
         */
        public void fillMissingNext(String columnName) {
            for (int ii = rows.size() - 2; ii >= 0; ii--) {
                if (get(ii, columnName) == null) {
                    set(ii, columnName, get(ii + 1, columnName));
                }
            }
        }

        public void sortAsc(String columnName) {
            rows.sort(comparator(columnName));
        }

        public void sortDesc(String columnName) {
            rows.sort(comparator(columnName).reversed());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Comparator<IOlapDataTableRow> comparator(String columnName) {
            return Comparator.comparing(row -> (Comparable) row.get(columnName), Comparator.nullsFirst(Comparator.naturalOrder()));
        }

        private static Aggregators.AggregateFunction function(String aggregationType) {
            return Aggregators.AggregateFunction.valueOf(aggregationType.trim().toUpperCase(Locale.ENGLISH));
        }
    }
}
