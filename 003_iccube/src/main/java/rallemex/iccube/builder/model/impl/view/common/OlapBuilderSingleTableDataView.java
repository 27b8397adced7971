package rallemex.iccube.builder.model.impl.view.common;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A view reading one table or view (by id).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderSingleTableDataView<DV extends OlapBuilderSingleTableDataView> extends OlapBuilderBaseDataView<DV> {

    public static final CdProperty TABULAR_DATA = new CdReadWriteProperty(OlapBuilderSingleTableDataView.class, "tabularDataId", CdProperty.Access.FIELD);

    @XmlElement(name = "tabularDataId")
    private String tabularDataId;

    protected OlapBuilderSingleTableDataView() {
    }

    @Nullable
    public String getTabularDataId() {
        return tabularDataId;
    }

    public void setTabularDataId(String tabularDataId) {
        this.tabularDataId = tabularDataId;
    }

    @Override
    public List<String> getInternalTabularDataIds() {
        final List<String> ids = new ArrayList<>();
        if (tabularDataId != null) {
            ids.add(tabularDataId);
        }
        return ids;
    }

    @Override
    protected void replaceInternalId(String fromId, String toId) {
        if (Objects.equals(tabularDataId, fromId)) {
            tabularDataId = toId;
        }
    }

    /**
     * The table or view read (once solved), null when none.
     */
    @Nullable
    protected IOlapBuilderTabularDataDef input(List<IOlapBuilderTabularDataDef> inputs) {
        return inputs.isEmpty() ? null : inputs.get(0);
    }

    /**
     * The selected columns of the table or view read, as they are (the views that only filter,
     * order or copy its rows).
     */
    @Override
    protected List<OlapBuilderDataColumn> computeColumns(List<IOlapBuilderTabularDataDef> inputs) {
        final List<OlapBuilderDataColumn> result = new ArrayList<>();
        final IOlapBuilderTabularDataDef input = input(inputs);
        if (input != null) {
            for (IOlapBuilderDataColumnDef column : input.getSelectedColumns()) {
                result.add(copyColumn(column));
            }
        }
        return result;
    }
}
