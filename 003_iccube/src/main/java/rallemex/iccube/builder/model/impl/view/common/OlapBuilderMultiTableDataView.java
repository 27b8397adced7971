package rallemex.iccube.builder.model.impl.view.common;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A view reading several tables or views (by id).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderMultiTableDataView<DV extends OlapBuilderMultiTableDataView> extends OlapBuilderBaseDataView<DV> {

    public static final CdProperty TABULAR_DATA = new CdReadWriteProperty(OlapBuilderMultiTableDataView.class, "tabularDataIds", CdProperty.Access.FIELD);

    @XmlElement(name = "tabularDataId")
    private List<String> tabularDataIds = new ArrayList<>();

    protected OlapBuilderMultiTableDataView() {
    }

    @Override
    public List<String> getInternalTabularDataIds() {
        return new ArrayList<>(tabularDataIds);
    }

    @Override
    protected void replaceInternalId(String fromId, String toId) {
        tabularDataIds.replaceAll(id -> id.equals(fromId) ? toId : id);
    }
}
