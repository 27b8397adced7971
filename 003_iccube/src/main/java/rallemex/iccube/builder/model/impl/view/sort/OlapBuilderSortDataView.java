package rallemex.iccube.builder.model.impl.view.sort;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderSingleTableDataView;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A view sorting the rows of the table or view it reads on some columns (descending with orderKind).
 */
@XmlRootElement(name = "sortDataView")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderSortDataView extends OlapBuilderSingleTableDataView<OlapBuilderSortDataView> {

    public static final CdProperty SORT_COLUMNS = new CdReadWriteProperty(OlapBuilderSortDataView.class, "sortColumns", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_KIND = new CdReadWriteProperty(OlapBuilderSortDataView.class, "descending", CdProperty.Access.FIELD);

    @XmlElement(name = "sortColumn")
    private List<OlapBuilderDataColumnRef> sortColumns = new ArrayList<>();

    @XmlElement(name = "orderKind")
    private boolean descending;

    public OlapBuilderSortDataView() {
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void readRows(TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        final IOlapBuilderTabularDataDef input = input(getInputs());
        if (input == null) {
            return;
        }
        final List<List<Object>> rows = new ArrayList<>();
        reader.read(input, row -> rows.add(row));
        Comparator<List<Object>> comparator = (a, b) -> 0;
        for (OlapBuilderDataColumnRef ref : sortColumns) {
            final int pos = position(input, ref.getName());
            if (pos >= 0) {
                comparator = comparator.thenComparing(row -> (Comparable) row.get(pos), Comparator.nullsFirst(Comparator.naturalOrder()));
            }
        }
        rows.sort(descending ? comparator.reversed() : comparator);
        for (List<Object> row : rows) {
            if (!consumer.onRow(row)) {
                return;
            }
        }
    }
}
