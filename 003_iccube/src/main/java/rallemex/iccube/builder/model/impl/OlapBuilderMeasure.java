package rallemex.iccube.builder.model.impl;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.enums.OlapAggregationType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import org.jetbrains.annotations.Nullable;

/**
 * A measure of a measure group: the facts column aggregated and how.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderMeasure implements IOlapBuilderMeasureDef {

    public static final CdProperty UUID = new CdReadWriteProperty(OlapBuilderMeasure.class, "uuid", CdProperty.Access.FIELD);
    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderMeasure.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty SELECTED = new CdReadWriteProperty(OlapBuilderMeasure.class, "selected", CdProperty.Access.FIELD);
    public static final CdProperty COLUMN = new CdReadWriteProperty(OlapBuilderMeasure.class, "column", CdProperty.Access.FIELD);
    public static final CdProperty AGGREGATION_TYPE = new CdReadWriteProperty(OlapBuilderMeasure.class, "aggregationType", CdProperty.Access.FIELD);
    public static final CdProperty CELL_PROPERTIES = new CdReadWriteProperty(OlapBuilderMeasure.class, "cellProperties", CdProperty.Access.FIELD);
    public static final CdProperty ROLLUP_HIERARCHY = new CdReadWriteProperty(OlapBuilderMeasure.class, "rollupHierarchy", CdProperty.Access.FIELD);
    public static final CdProperty EMPTY_IS_ZERO = new CdReadWriteProperty(OlapBuilderMeasure.class, "emptyIsZero", CdProperty.Access.FIELD);

    @XmlAttribute(name = "uuid")
    private String uuid = java.util.UUID.randomUUID().toString();

    @XmlAttribute(name = "name")
    private String name;

    /**
     * UI only: whether the measure is kept when a measure group is created (wizard).
     */
    @XmlTransient
    private boolean selected = true;

    @XmlElement(name = "column")
    private OlapBuilderDataColumnRef column;

    @XmlElement(name = "aggregationType")
    private OlapAggregationType aggregationType;

    @XmlElement(name = "cellProperties")
    private String cellProperties;

    @XmlElement(name = "rollupHierarchy")
    private String rollupHierarchy;

    @XmlElement(name = "emptyIsZero")
    private boolean emptyIsZero;

    public OlapBuilderMeasure() {
    }

    public OlapBuilderMeasure(String name, OlapAggregationType aggregationType, @Nullable IOlapBuilderDataColumnDef column) {
        this.name = name;
        this.aggregationType = aggregationType;
        this.column = column != null ? new OlapBuilderDataColumnRef(column.getName()) : null;
    }

    /**
     * The prototype of the measures the UI adds to a measure group.
     */
    public static OlapBuilderMeasure proto() {
        final OlapBuilderMeasure measure = new OlapBuilderMeasure();
        measure.aggregationType = OlapAggregationType.SUM;
        return measure;
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    @Nullable
    public OlapBuilderDataColumnRef getColumnRef() {
        return column;
    }

    public OlapAggregationType getAggregationType() {
        return aggregationType;
    }

    public String getCellProperties() {
        return cellProperties;
    }

    public String getRollupHierarchy() {
        return rollupHierarchy;
    }

    public boolean isEmptyIsZero() {
        return emptyIsZero;
    }

    @Override
    public String toString() {
        return "Measure[" + name + "]";
    }
}
