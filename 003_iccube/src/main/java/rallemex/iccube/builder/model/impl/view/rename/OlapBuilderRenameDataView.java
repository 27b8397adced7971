package rallemex.iccube.builder.model.impl.view.rename;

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
import java.util.List;

/**
 * A view renaming columns of the table or view it reads (the other columns are kept as they are).
 */
@XmlRootElement(name = "renameDataView")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderRenameDataView extends OlapBuilderSingleTableDataView<OlapBuilderRenameDataView> {

    public static final CdProperty COLUMNS_REFS = new CdReadWriteProperty(OlapBuilderRenameDataView.class, "renamedColumns", CdProperty.Access.FIELD);
    public static final CdProperty NEW_NAMES = new CdReadWriteProperty(OlapBuilderRenameDataView.class, "newNames", CdProperty.Access.FIELD);

    @XmlElement(name = "renamedColumn")
    private List<OlapBuilderDataColumnRef> renamedColumns = new ArrayList<>();

    @XmlElement(name = "newName")
    private List<String> newNames = new ArrayList<>();

    public OlapBuilderRenameDataView() {
    }

    private String newName(String name) {
        final int pos = renamedColumns.indexOf(new OlapBuilderDataColumnRef(name));
        return pos >= 0 && pos < newNames.size() && newNames.get(pos) != null && !newNames.get(pos).isBlank() ? newNames.get(pos) : name;
    }

    @Override
    protected List<OlapBuilderDataColumn> computeColumns(List<IOlapBuilderTabularDataDef> inputs) {
        final List<OlapBuilderDataColumn> result = new ArrayList<>();
        final IOlapBuilderTabularDataDef input = input(inputs);
        if (input != null) {
            for (IOlapBuilderDataColumnDef column : input.getSelectedColumns()) {
                result.add(copyColumn(column, newName(column.getName())));
            }
        }
        return result;
    }

    @Override
    public void readRows(TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        final IOlapBuilderTabularDataDef input = input(getInputs());
        if (input != null) {
            reader.read(input, consumer);
        }
    }
}
