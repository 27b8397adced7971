package rallemex.iccube.builder.model.impl.view.rowscols;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderSingleTableDataView;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A view turning rows into columns: the values of the row-to-columns column become columns (the column names) holding the values of the measure columns; the rows are grouped on the other columns (consecutive rows only when sorted).
 */
@XmlRootElement(name = "rowToColsDataView")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderRowToColsDataView extends OlapBuilderSingleTableDataView<OlapBuilderRowToColsDataView> {

    public static final CdProperty ROW_TO_COLUMNS = new CdReadWriteProperty(OlapBuilderRowToColsDataView.class, "rowToColumns", CdProperty.Access.FIELD);
    public static final CdProperty MEASURE_COLUMNS_REF = new CdReadWriteProperty(OlapBuilderRowToColsDataView.class, "measureColumns", CdProperty.Access.FIELD);
    public static final CdProperty COLUMN_NAMES = new CdReadWriteProperty(OlapBuilderRowToColsDataView.class, "columnNames", CdProperty.Access.FIELD);
    public static final CdProperty IS_SORTED = new CdReadWriteProperty(OlapBuilderRowToColsDataView.class, "sorted", CdProperty.Access.FIELD);

    @XmlElement(name = "rowToColumns")
    private OlapBuilderDataColumnRef rowToColumns;

    @XmlElement(name = "measureColumn")
    private List<OlapBuilderDataColumnRef> measureColumns = new ArrayList<>();

    @XmlElement(name = "columnName")
    private List<String> columnNames = new ArrayList<>();

    @XmlElement(name = "sorted")
    private boolean sorted;

    public OlapBuilderRowToColsDataView() {
    }

    private boolean grouping(IOlapBuilderDataColumnDef column) {
        final OlapBuilderDataColumnRef ref = new OlapBuilderDataColumnRef(column.getName());
        return !ref.equals(rowToColumns) && !measureColumns.contains(ref);
    }

    private String outputName(String columnName, OlapBuilderDataColumnRef measure) {
        return measureColumns.size() > 1 ? columnName + " " + measure.getName() : columnName;
    }

    @Override
    protected List<OlapBuilderDataColumn> computeColumns(List<IOlapBuilderTabularDataDef> inputs) {
        final List<OlapBuilderDataColumn> result = new ArrayList<>();
        final IOlapBuilderTabularDataDef input = input(inputs);
        if (input == null) {
            return result;
        }
        for (IOlapBuilderDataColumnDef column : input.getSelectedColumns()) {
            if (grouping(column)) {
                result.add(copyColumn(column));
            }
        }
        for (String columnName : columnNames) {
            for (OlapBuilderDataColumnRef measure : measureColumns) {
                for (IOlapBuilderDataColumnDef column : input.getSelectedColumns()) {
                    if (column.getName().equals(measure.getName())) {
                        result.add(copyColumn(column, outputName(columnName, measure)));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void readRows(TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        final IOlapBuilderTabularDataDef input = input(getInputs());
        if (input == null || rowToColumns == null) {
            return;
        }
        final List<IOlapBuilderDataColumnDef> inputColumns = input.getSelectedColumns();
        final int pivot = position(input, rowToColumns.getName());
        final int[] measures = measureColumns.stream().mapToInt(ref -> position(input, ref.getName())).toArray();
        final int width = columnNames.size() * measures.length;
        final Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        final boolean[] stopped = new boolean[1];
        reader.read(input, row -> {
            final List<Object> key = new ArrayList<>();
            for (int ii = 0; ii < inputColumns.size(); ii++) {
                if (grouping(inputColumns.get(ii))) {
                    key.add(row.get(ii));
                }
            }
            if (sorted && !groups.isEmpty() && !groups.containsKey(key)) {
                stopped[0] = !flush(groups, consumer);
                if (stopped[0]) {
                    return false;
                }
            }
            final Object[] values = groups.computeIfAbsent(key, k -> new Object[width]);
            final int column = columnNames.indexOf(Objects.toString(row.get(pivot), null));
            if (column >= 0) {
                for (int mm = 0; mm < measures.length; mm++) {
                    values[column * measures.length + mm] = measures[mm] >= 0 ? row.get(measures[mm]) : null;
                }
            }
            return true;
        });
        if (!stopped[0]) {
            flush(groups, consumer);
        }
    }

    private static boolean flush(Map<List<Object>, Object[]> groups, OlapBuilderBaseDataTable.RowConsumer consumer) {
        try {
            for (Map.Entry<List<Object>, Object[]> group : groups.entrySet()) {
                final List<Object> row = new ArrayList<>(group.getKey());
                row.addAll(java.util.Arrays.asList(group.getValue()));
                if (!consumer.onRow(row)) {
                    return false;
                }
            }
            return true;
        } finally {
            groups.clear();
        }
    }
}
