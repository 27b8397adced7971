package rallemex.iccube.builder.datasource.facts;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataViewLinks;
import rallemex.iccube.builder.model.impl.OlapBuilderMeasure;
import rallemex.iccube.enums.OlapFactRowAggregationType;
import rallemex.iccube.enums.OlapPartitioningType;
import rallemex.iccube.enums.OlapUnresolvedRowsBehavior;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

/**
 * A measure group (facts) of a cube.
 */
@XmlRootElement(name = "facts")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderFacts<T extends OlapBuilderFacts> extends OlapBuilderBaseFacts<OlapBuilderMeasure, OlapBuilderDataViewLinks, T> {

    public static final CdProperty UUID = OlapBuilderBaseFacts.UUID;
    public static final CdProperty MEASURE_GROUP_NAME = OlapBuilderBaseFacts.MEASURE_GROUP_NAME;
    public static final CdProperty DESCRIPTION = OlapBuilderBaseFacts.DESCRIPTION;
    public static final CdProperty DATA_VIEW = OlapBuilderBaseFacts.DATA_VIEW;
    public static final CdProperty CUBE_NAME = OlapBuilderBaseFacts.CUBE_NAME;
    public static final CdProperty MEASURES = OlapBuilderBaseFacts.MEASURES;
    public static final CdProperty ROW_FACT_AGGREGATION_TYPE = new CdReadWriteProperty(OlapBuilderFacts.class, "rowFactAggregationType", CdProperty.Access.FIELD);
    public static final CdProperty UNRESOLVED_ROWS_BEHAVIOR = new CdReadWriteProperty(OlapBuilderFacts.class, "unresolvedRowsBehavior", CdProperty.Access.FIELD);
    public static final CdProperty PARTITIONING_TYPE = new CdReadWriteProperty(OlapBuilderFacts.class, "partitioningType", CdProperty.Access.FIELD);
    public static final CdProperty PARTITIONING_LEVEL = new CdReadWriteProperty(OlapBuilderFacts.class, "partitioningLevel", CdProperty.Access.FIELD);
    public static final CdProperty MAPPINGS = new CdReadWriteProperty(OlapBuilderFacts.class, "mappings", CdProperty.Access.PROPERTY);

    @XmlElement(name = "rowFactAggregationType")
    private OlapFactRowAggregationType rowFactAggregationType;

    @XmlElement(name = "unresolvedRowsBehavior")
    private OlapUnresolvedRowsBehavior unresolvedRowsBehavior;

    @XmlElement(name = "partitioningType")
    private OlapPartitioningType partitioningType;

    @XmlElement(name = "partitioningLevel")
    private String partitioningLevel;

    public OlapBuilderFacts() {
    }

    public OlapBuilderFacts(String measureGroupName, IOlapBuilderTabularDataDef dataView, List<IOlapBuilderMeasureDef> measures) {
        this(measureGroupName, dataView, measures, true);
    }

    public OlapBuilderFacts(String measureGroupName, IOlapBuilderTabularDataDef dataView, List<IOlapBuilderMeasureDef> measures, boolean newGeneration) {
        super(measureGroupName, dataView, measures, newGeneration);
    }

    public OlapFactRowAggregationType getRowFactAggregationType() {
        return rowFactAggregationType;
    }

    public OlapUnresolvedRowsBehavior getUnresolvedRowsBehavior() {
        return unresolvedRowsBehavior;
    }

    public OlapPartitioningType getPartitioningType() {
        return partitioningType;
    }

    public String getPartitioningLevel() {
        return partitioningLevel;
    }

    /**
     * The links to the dimensions (as one UI property).
     */
    public OlapBuilderFactsMappings getMappings() {
        return new OlapBuilderFactsMappings(getLinks());
    }

    public void setMappings(OlapBuilderFactsMappings mappings) {
        setLinks(mappings != null ? mappings.links : List.of());
    }
}
