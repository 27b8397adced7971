package rallemex.iccube.builder.model.impl.view.common;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A view reading two tables or views (left and right, by id).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderTwoTableDataView<DV extends OlapBuilderTwoTableDataView> extends OlapBuilderBaseDataView<DV> {

    public static final CdProperty TABLE_LEFT_ID = new CdReadWriteProperty(OlapBuilderTwoTableDataView.class, "tableLeftId", CdProperty.Access.FIELD);
    public static final CdProperty TABLE_RIGHT_ID = new CdReadWriteProperty(OlapBuilderTwoTableDataView.class, "tableRightId", CdProperty.Access.FIELD);

    @XmlElement(name = "tableLeftId")
    private String tableLeftId;

    @XmlElement(name = "tableRightId")
    private String tableRightId;

    protected OlapBuilderTwoTableDataView() {
    }

    public String getTableLeftId() {
        return tableLeftId;
    }

    public String getTableRightId() {
        return tableRightId;
    }

    @Override
    public List<String> getInternalTabularDataIds() {
        final List<String> ids = new ArrayList<>();
        if (tableLeftId != null) {
            ids.add(tableLeftId);
        }
        if (tableRightId != null) {
            ids.add(tableRightId);
        }
        return ids;
    }

    @Override
    protected void replaceInternalId(String fromId, String toId) {
        if (Objects.equals(tableLeftId, fromId)) {
            tableLeftId = toId;
        }
        if (Objects.equals(tableRightId, fromId)) {
            tableRightId = toId;
        }
    }
}
