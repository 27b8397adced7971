package rallemex.iccube.builder.model.impl.view.union;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderMultiTableDataView;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;
import rallemex.iccube.builder.executor.common.OlapBuilderSchedulingPolicy;

/**
 * A view made of the rows of several tables or views, one after the other (columns of the first one, matched by name).
 */
@XmlRootElement(name = "unionDataView")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderUnionDataView extends OlapBuilderMultiTableDataView<OlapBuilderUnionDataView> {

    public static final CdProperty SCHEDULING_POLICY = new CdReadWriteProperty(OlapBuilderUnionDataView.class, "schedulingPolicy", CdProperty.Access.FIELD);

    @XmlElement(name = "schedulingPolicy")
    private OlapBuilderSchedulingPolicy schedulingPolicy;

    public OlapBuilderUnionDataView() {
    }

    @Override
    protected List<OlapBuilderDataColumn> computeColumns(List<IOlapBuilderTabularDataDef> inputs) {
        final List<OlapBuilderDataColumn> result = new ArrayList<>();
        if (!inputs.isEmpty()) {
            for (IOlapBuilderDataColumnDef column : inputs.get(0).getSelectedColumns()) {
                result.add(copyColumn(column));
            }
        }
        return result;
    }

    @Override
    public void readRows(TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        final List<IOlapBuilderTabularDataDef> inputs = getInputs();
        if (inputs.isEmpty()) {
            return;
        }
        final List<IOlapBuilderDataColumnDef> columns = inputs.get(0).getSelectedColumns();
        final boolean[] stopped = new boolean[1];
        for (IOlapBuilderTabularDataDef input : inputs) {
            final int[] positions = new int[columns.size()];
            for (int ii = 0; ii < positions.length; ii++) {
                positions[ii] = position(input, columns.get(ii).getName());
            }
            reader.read(input, row -> {
                final List<Object> values = new ArrayList<>(positions.length);
                for (int pos : positions) {
                    values.add(pos >= 0 ? row.get(pos) : null);
                }
                stopped[0] = !consumer.onRow(values);
                return !stopped[0];
            });
            if (stopped[0]) {
                return;
            }
        }
    }
}
