package rallemex.iccube.builder.datasource.facts;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewLinksDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByKind;
import rallemex.iccube.builder.model.impl.OlapBuilderCube;
import rallemex.iccube.builder.model.impl.OlapBuilderMeasure;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A measure group of a cube: the facts table (by id), its measures and its links to the
 * dimensions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseFacts<M extends IOlapBuilderMeasureDef, L extends IOlapBuilderDataViewLinksDef, T extends OlapBuilderBaseFacts> implements IOlapBuilderBaseFactsDef<M, L> {

    public static final CdProperty UUID = new CdReadWriteProperty(OlapBuilderBaseFacts.class, "uuid", CdProperty.Access.FIELD);
    public static final CdProperty MEASURE_GROUP_NAME = new CdReadWriteProperty(OlapBuilderBaseFacts.class, "measureGroupName", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapBuilderBaseFacts.class, "description", CdProperty.Access.FIELD);
    public static final CdProperty DATA_VIEW = new CdReadWriteProperty(OlapBuilderBaseFacts.class, "dataTableId", CdProperty.Access.FIELD);
    public static final CdProperty CUBE_NAME = new CdReadWriteProperty(OlapBuilderBaseFacts.class, "cubeName", CdProperty.Access.FIELD);
    public static final CdProperty MEASURES = new CdReadWriteProperty(OlapBuilderBaseFacts.class, "measures", CdProperty.Access.FIELD);

    @XmlAttribute(name = "uuid")
    private String uuid = java.util.UUID.randomUUID().toString();

    @XmlAttribute(name = "measureGroupName")
    private String measureGroupName;

    @XmlElement(name = "description")
    private String description;

    @XmlElement(name = "dataTableId")
    private String dataTableId;

    @XmlElement(name = "newGeneration")
    private boolean newGeneration = true;

    @XmlElement(name = "measure")
    private List<OlapBuilderMeasure> measures = new ArrayList<>();

    @XmlElement(name = "link")
    private List<OlapBuilderLinkXmlDefinition> links = new ArrayList<>();

    /**
     * The cube name as edited by the UI (the cube of the measure group when it belongs to one).
     */
    @XmlTransient
    private String cubeName;

    @XmlTransient
    private IOlapBuilderCubeDef cube;

    @XmlTransient
    private IOlapBuilderTabularDataDef dataView;

    protected OlapBuilderBaseFacts() {
    }

    protected OlapBuilderBaseFacts(String measureGroupName, IOlapBuilderTabularDataDef dataView, List<IOlapBuilderMeasureDef> measures, boolean newGeneration) {
        this.measureGroupName = measureGroupName;
        this.dataView = dataView;
        this.dataTableId = dataView.getId();
        this.newGeneration = newGeneration;
        for (IOlapBuilderMeasureDef measure : measures) {
            this.measures.add((OlapBuilderMeasure) measure);
        }
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public String getName() {
        return measureGroupName;
    }

    @Override
    public String getMeasureGroupName() {
        return measureGroupName;
    }

    @Override
    public void setMeasureGroupName(String name) {
        this.measureGroupName = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public IOlapBuilderUsedByKind getUsedByTag() {
        return IOlapBuilderUsedByKind.facts;
    }

    @Override
    public String getCubeName() {
        return cube != null ? cube.getName() : cubeName;
    }

    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }

    @Nullable
    public IOlapBuilderCubeDef getCube() {
        return cube;
    }

    public void setCube(IOlapBuilderCubeDef cube) {
        this.cube = cube;
        this.cubeName = cube != null ? cube.getName() : null;
    }

    @Override
    public String getDataTableId() {
        return dataTableId;
    }

    public void setDataTableId(String dataTableId) {
        this.dataTableId = dataTableId;
        if (dataView != null && !dataView.getId().equals(dataTableId)) {
            this.dataView = null;
        }
    }

    /**
     * The facts table or view, resolved from its id in the schema of the cube.
     */
    @Override
    @Nullable
    public IOlapBuilderTabularDataDef getDataView() {
        if ((dataView == null || !dataView.getId().equals(dataTableId)) && dataTableId != null && cube instanceof OlapBuilderCube builderCube) {
            final IOlapBuilderTabularDataDef resolved = builderCube.getTabularData(dataTableId);
            if (resolved != null) {
                dataView = resolved;
            }
        }
        return dataView;
    }

    @Override
    public boolean isNewGeneration() {
        return newGeneration;
    }

    @Override
    public List<IOlapBuilderMeasureDef> getMeasures() {
        return new ArrayList<>(measures);
    }

    @Override
    public List<IOlapBuilderMeasureDef> getDefinedMeasures() {
        return new ArrayList<>(measures);
    }

    @Override
    @Nullable
    public IOlapBuilderMeasureDef getDefinedMeasure(String name) {
        for (OlapBuilderMeasure measure : measures) {
            if (measure.getName() != null && measure.getName().equals(name)) {
                return measure;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public IOlapBuilderMeasureDef getDefinedMeasureByUUID(String uuid) {
        for (OlapBuilderMeasure measure : measures) {
            if (measure.getUUID().equals(uuid)) {
                return measure;
            }
        }
        return null;
    }

    @Override
    public IOlapBuilderMeasureDef createEmptyMeasure() {
        return OlapBuilderMeasure.proto();
    }

    /**
     * Replaces the measure of the same id (else of the same name), else adds it.
     */
    @Override
    public void addOrUpdateMeasureForUx(IOlapBuilderMeasureDef measure) {
        for (int pos = 0; pos < measures.size(); pos++) {
            final OlapBuilderMeasure existing = measures.get(pos);
            if (existing.getUUID().equals(measure.getUUID()) || (existing.getName() != null && existing.getName().equals(measure.getName()))) {
                measures.set(pos, (OlapBuilderMeasure) measure);
                return;
            }
        }
        measures.add((OlapBuilderMeasure) measure);
    }

    @Override
    public void removeMeasureForUX(IOlapBuilderMeasureDef measure) {
        measures.remove(measure);
    }

    public List<OlapBuilderLinkXmlDefinition> getLinks() {
        return new ArrayList<>(links);
    }

    protected void setLinks(List<OlapBuilderLinkXmlDefinition> newLinks) {
        links.clear();
        links.addAll(newLinks);
    }

    /**
     * Links the facts to the dimension (replacing its previous link).
     */
    public void addLink(IOlapBuilderDimensionDef dimension, IOlapBuilderDataViewLinksDef link) {
        removeLink(dimension);
        links.add(new OlapBuilderLinkXmlDefinition(dimension.getId(), dimension.getName(), link));
    }

    public void removeLink(IOlapBuilderDimensionDef dimension) {
        links.removeIf(link -> dimension.getId().equals(link.getDimensionId()));
    }

    @Nullable
    public IOlapBuilderDataViewLinksDef getLink(IOlapBuilderDimensionDef dimension) {
        for (OlapBuilderLinkXmlDefinition link : links) {
            if (dimension.getId().equals(link.getDimensionId())) {
                return link.getLink();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + measureGroupName + "]";
    }
}
