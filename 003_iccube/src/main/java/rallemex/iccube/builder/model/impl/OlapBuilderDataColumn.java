package rallemex.iccube.builder.model.impl;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.status.OlapBuilderDataColumnRefreshStatus;
import rallemex.iccube.builder.model.status.OlapBuilderRefreshStatusKind;
import rallemex.iccube.builder.type.OlapBuilderColumnDecorationType;
import rallemex.iccube.builder.type.OlapBuilderInputType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Objects;

/**
 * A column of a table: its name, the type reported by the source (tableType) and the type the
 * schema reads it as.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderDataColumn implements IOlapBuilderDataColumnDef {

    public static final CdProperty SELECTED = new CdReadWriteProperty(OlapBuilderDataColumn.class, "selected", CdProperty.Access.FIELD);
    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderDataColumn.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty TABLE_TYPE = new CdReadWriteProperty(OlapBuilderDataColumn.class, "tableType", CdProperty.Access.FIELD);
    public static final CdProperty OUTPUT_TYPE = new CdReadWriteProperty(OlapBuilderDataColumn.class, "type", CdProperty.Access.FIELD);
    public static final CdProperty NULL_OBJECT_AS_STRING = new CdReadWriteProperty(OlapBuilderDataColumn.class, "nullObjectAsString", CdProperty.Access.FIELD);
    public static final CdProperty TYPE_DECORATION = new CdReadWriteProperty(OlapBuilderDataColumn.class, "decorationType", CdProperty.Access.FIELD);

    @XmlAttribute(name = "name")
    private String name;

    @XmlAttribute(name = "tableType")
    private String tableType;

    @XmlAttribute(name = "type")
    private OlapBuilderInputType type;

    @XmlAttribute(name = "selected")
    private Boolean selected = true;

    @XmlAttribute(name = "nullObjectAsString")
    private String nullObjectAsString;

    @XmlAttribute(name = "decoration")
    private OlapBuilderColumnDecorationType decorationType;

    public OlapBuilderDataColumn() {
    }

    public OlapBuilderDataColumn(OlapBuilderInputType type, String tableType, String name) {
        this.type = type;
        this.tableType = tableType;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public OlapBuilderInputType getType() {
        return type;
    }

    public void setType(OlapBuilderInputType type) {
        this.type = type;
    }

    @Override
    public String getTableType() {
        return tableType;
    }

    @Override
    public OlapBuilderColumnDecorationType getDecorationType() {
        return decorationType != null ? decorationType : OlapBuilderColumnDecorationType.NONE;
    }

    @Override
    public String getNullObjectAsString() {
        return nullObjectAsString;
    }

    @Override
    public boolean isSelected() {
        return selected == null || selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Keeps the selection and the user settings of the existing column; the type is kept when the
     * source type did not change, else the status reports the change (UPDATED).
     */
    @Override
    public void updateFrom(IOlapBuilderDataColumnDef existing, OlapBuilderDataColumnRefreshStatus status) {
        this.selected = existing.isSelected();
        this.nullObjectAsString = existing.getNullObjectAsString();
        this.decorationType = existing.getDecorationType();
        if (Objects.equals(tableType, existing.getTableType())) {
            this.type = existing.getType();
        } else {
            status.setStatus(OlapBuilderRefreshStatusKind.UPDATED);
            status.setTypeFrom(existing.getTableType());
            status.setTypeTo(tableType);
        }
    }

    @Override
    public String toString() {
        return name + ":" + type;
    }
}
