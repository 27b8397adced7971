package rallemex.iccube.builder.model.impl.view.colsrows;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderSingleTableDataView;
import rallemex.iccube.builder.type.OlapBuilderInputType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A view turning columns into rows: each input row gives one row per transformed column, with the index column (the column name or its index content) and the value column.
 */
@XmlRootElement(name = "colsRowsDataView")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderColsRowsDataView extends OlapBuilderSingleTableDataView<OlapBuilderColsRowsDataView> {

    public static final CdProperty COL_REFS = new CdReadWriteProperty(OlapBuilderColsRowsDataView.class, "transformedColumns", CdProperty.Access.FIELD);
    public static final CdProperty INVERSE_SELECTION = new CdReadWriteProperty(OlapBuilderColsRowsDataView.class, "inverseSelection", CdProperty.Access.FIELD);
    public static final CdProperty INDEX_COL_NAME = new CdReadWriteProperty(OlapBuilderColsRowsDataView.class, "indexColumnName", CdProperty.Access.FIELD);
    public static final CdProperty INDEX_COL_TYPE = new CdReadWriteProperty(OlapBuilderColsRowsDataView.class, "indexColumnType", CdProperty.Access.FIELD);
    public static final CdProperty INDEX_COL_CONTENT = new CdReadWriteProperty(OlapBuilderColsRowsDataView.class, "indexColumnContent", CdProperty.Access.FIELD);
    public static final CdProperty VALUE_COL_NAME = new CdReadWriteProperty(OlapBuilderColsRowsDataView.class, "valueColumnName", CdProperty.Access.FIELD);

    @XmlElement(name = "transformedColumn")
    private List<OlapBuilderDataColumnRef> transformedColumns = new ArrayList<>();

    @XmlElement(name = "inverseSelection")
    private boolean inverseSelection;

    @XmlElement(name = "indexColumnName")
    private String indexColumnName;

    @XmlElement(name = "indexColumnType")
    private OlapBuilderInputType indexColumnType;

    @XmlElement(name = "indexContent")
    private List<String> indexColumnContent = new ArrayList<>();

    @XmlElement(name = "valueColumnName")
    private String valueColumnName;

    public OlapBuilderColsRowsDataView() {
    }

    private boolean transformed(IOlapBuilderDataColumnDef column) {
        return transformedColumns.contains(new OlapBuilderDataColumnRef(column.getName())) != inverseSelection;
    }

    @Override
    protected List<OlapBuilderDataColumn> computeColumns(List<IOlapBuilderTabularDataDef> inputs) {
        final List<OlapBuilderDataColumn> result = new ArrayList<>();
        final IOlapBuilderTabularDataDef input = input(inputs);
        if (input == null) {
            return result;
        }
        IOlapBuilderDataColumnDef valueColumn = null;
        for (IOlapBuilderDataColumnDef column : input.getSelectedColumns()) {
            if (transformed(column)) {
                valueColumn = valueColumn == null ? column : valueColumn;
            } else {
                result.add(copyColumn(column));
            }
        }
        result.add(newColumn(indexColumnType != null ? indexColumnType : OlapBuilderInputType.STRING, indexColumnName));
        if (valueColumn != null) {
            result.add(copyColumn(valueColumn, valueColumnName));
        }
        return result;
    }

    @Override
    public void readRows(TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        final IOlapBuilderTabularDataDef input = input(getInputs());
        if (input == null) {
            return;
        }
        final List<IOlapBuilderDataColumnDef> inputColumns = input.getSelectedColumns();
        final OlapBuilderInputType indexType = indexColumnType != null ? indexColumnType : OlapBuilderInputType.STRING;
        reader.read(input, row -> {
            final List<Object> kept = new ArrayList<>();
            for (int ii = 0; ii < inputColumns.size(); ii++) {
                if (!transformed(inputColumns.get(ii))) {
                    kept.add(row.get(ii));
                }
            }
            int index = 0;
            for (int ii = 0; ii < inputColumns.size(); ii++) {
                if (transformed(inputColumns.get(ii))) {
                    final String content = index < indexColumnContent.size() ? indexColumnContent.get(index) : inputColumns.get(ii).getName();
                    index++;
                    final List<Object> out = new ArrayList<>(kept);
                    out.add(indexType.getTypeConverter().toJavaNativeValue(indexColumnName, content));
                    out.add(row.get(ii));
                    if (!consumer.onRow(out)) {
                        return false;
                    }
                }
            }
            return true;
        });
    }
}
