package rallemex.iccube.builder.model.impl.view.groupby;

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

/**
 * A view grouping the rows of the table or view it reads on the groupBy columns; the other listed columns are aggregated (SUM, COUNT, MIN, MAX... see Aggregators).
 */
@XmlRootElement(name = "groupByDataView")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderGroupByDataView extends OlapBuilderSingleTableDataView<OlapBuilderGroupByDataView> {

    public static final CdProperty GROUP_BY = new CdReadWriteProperty(OlapBuilderGroupByDataView.class, "groupBy", CdProperty.Access.FIELD);
    public static final CdProperty SUM = new CdReadWriteProperty(OlapBuilderGroupByDataView.class, "aggregated", CdProperty.Access.FIELD);
    public static final CdProperty AGGREGATEFUNCTION = new CdReadWriteProperty(OlapBuilderGroupByDataView.class, "aggregateFunctions", CdProperty.Access.FIELD);
    public static final CdProperty ISUNDERLINYTABLEKEYSORTED = new CdReadWriteProperty(OlapBuilderGroupByDataView.class, "underlyingTableKeySorted", CdProperty.Access.FIELD);

    @XmlElement(name = "groupBy")
    private List<OlapBuilderDataColumnRef> groupBy = new ArrayList<>();

    @XmlElement(name = "aggregated")
    private List<OlapBuilderDataColumnRef> aggregated = new ArrayList<>();

    @XmlElement(name = "aggregateFunction")
    private List<String> aggregateFunctions = new ArrayList<>();

    @XmlElement(name = "underlyingTableKeySorted")
    private boolean underlyingTableKeySorted;

    public OlapBuilderGroupByDataView() {
    }

    private Aggregators.AggregateFunction function(int index) {
        final String name = index < aggregateFunctions.size() ? aggregateFunctions.get(index) : null;
        return name == null || name.isBlank() ? Aggregators.AggregateFunction.SUM : Aggregators.AggregateFunction.valueOf(name.trim().toUpperCase(java.util.Locale.ENGLISH));
    }

    @Override
    protected List<OlapBuilderDataColumn> computeColumns(List<IOlapBuilderTabularDataDef> inputs) {
        final List<OlapBuilderDataColumn> result = new ArrayList<>();
        final IOlapBuilderTabularDataDef input = input(inputs);
        if (input == null) {
            return result;
        }
        for (OlapBuilderDataColumnRef ref : groupBy) {
            for (IOlapBuilderDataColumnDef column : input.getSelectedColumns()) {
                if (column.getName().equals(ref.getName())) {
                    result.add(copyColumn(column));
                }
            }
        }
        for (int ii = 0; ii < aggregated.size(); ii++) {
            for (IOlapBuilderDataColumnDef column : input.getSelectedColumns()) {
                if (column.getName().equals(aggregated.get(ii).getName())) {
                    final Aggregators.AggregateFunction function = function(ii);
                    final String name = ii > 0 && aggregated.subList(0, ii).contains(aggregated.get(ii)) ? column.getName() + " " + function.name() : column.getName();
                    result.add(function.resultType(column.getType()) == column.getType() ? copyColumn(column, name) : newColumn(function.resultType(column.getType()), name));
                }
            }
        }
        return result;
    }

    @Override
    public void readRows(TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        final IOlapBuilderTabularDataDef input = input(getInputs());
        if (input == null) {
            return;
        }
        final int[] keys = groupBy.stream().mapToInt(ref -> position(input, ref.getName())).toArray();
        final int[] values = aggregated.stream().mapToInt(ref -> position(input, ref.getName())).toArray();
        final Map<List<Object>, Aggregators.Aggregator[]> groups = new LinkedHashMap<>();
        reader.read(input, row -> {
            final List<Object> key = new ArrayList<>(keys.length);
            for (int pos : keys) {
                key.add(pos >= 0 ? row.get(pos) : null);
            }
            final Aggregators.Aggregator[] aggregators = groups.computeIfAbsent(key, k -> {
                final Aggregators.Aggregator[] created = new Aggregators.Aggregator[values.length];
                for (int ii = 0; ii < created.length; ii++) {
                    created[ii] = function(ii).create();
                }
                return created;
            });
            for (int ii = 0; ii < values.length; ii++) {
                aggregators[ii].add(values[ii] >= 0 ? row.get(values[ii]) : null);
            }
            return true;
        });
        for (Map.Entry<List<Object>, Aggregators.Aggregator[]> group : groups.entrySet()) {
            final List<Object> row = new ArrayList<>(group.getKey());
            for (Aggregators.Aggregator aggregator : group.getValue()) {
                row.add(aggregator.result());
            }
            if (!consumer.onRow(row)) {
                return;
            }
        }
    }
}
