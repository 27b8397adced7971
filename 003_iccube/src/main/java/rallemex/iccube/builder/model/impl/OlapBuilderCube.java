package rallemex.iccube.builder.model.impl;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.datasource.facts.OlapBuilderBaseFacts;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCalcMemberDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;

import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A cube: its measure groups (facts).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderCube extends OlapBuilderBaseNamedEntity implements IOlapBuilderCubeDef {

    public static final CdProperty UUID = new CdReadWriteProperty(OlapBuilderCube.class, "uuid", CdProperty.Access.FIELD);
    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderCube.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapBuilderCube.class, "description", CdProperty.Access.FIELD);

    @XmlElementRef(type = OlapBuilderBaseFacts.class)
    private List<OlapBuilderBaseFacts> facts = new ArrayList<>();

    @XmlElement(name = "calcMeasure")
    private List<OlapBuilderCalcMember> calcMeasures = new ArrayList<>();

    /**
     * The schema of the cube (once added to one).
     */
    @XmlTransient
    private OlapBuilderSchema schema;

    public OlapBuilderCube() {
    }

    public OlapBuilderCube(String name, IOlapBuilderBaseFactsDef facts) {
        super(name, null);
        addFacts(facts);
    }

    public OlapBuilderCube(String name, String description, List<IOlapBuilderBaseFactsDef> facts, List<IOlapBuilderCalcMemberDef> calcMeasures) {
        super(name, description);
        for (IOlapBuilderBaseFactsDef fact : facts) {
            addFacts(fact);
        }
        for (IOlapBuilderCalcMemberDef calcMeasure : calcMeasures) {
            this.calcMeasures.add((OlapBuilderCalcMember) calcMeasure);
        }
    }

    @Override
    public String getId() {
        return getUUID();
    }

    @Override
    public List<IOlapBuilderBaseFactsDef> getFacts() {
        return new ArrayList<>(facts);
    }

    /**
     * The measure group of that name, null when none.
     */
    @Override
    @Nullable
    public IOlapBuilderBaseFactsDef getFacts(String measureGroupName) {
        for (OlapBuilderBaseFacts<?, ?, ?> fact : facts) {
            if (fact.getMeasureGroupName() != null && fact.getMeasureGroupName().equals(measureGroupName)) {
                return fact;
            }
        }
        return null;
    }

    @Override
    public void addFact(OlapBuilderFacts<?> fact) {
        addFacts(fact);
    }

    public void addFacts(IOlapBuilderBaseFactsDef fact) {
        final OlapBuilderBaseFacts<?, ?, ?> baseFacts = (OlapBuilderBaseFacts<?, ?, ?>) fact;
        baseFacts.setCube(this);
        facts.add(baseFacts);
    }

    public void removeFacts(IOlapBuilderBaseFactsDef fact) {
        facts.remove(fact);
    }

    void setSchema(OlapBuilderSchema schema) {
        this.schema = schema;
    }

    /**
     * The table or view of that id in the schema of the cube (null when none).
     */
    @Nullable
    public IOlapBuilderTabularDataDef getTabularData(String id) {
        return schema != null ? schema.getTabularData(id) : null;
    }

    @Override
    public List<IOlapBuilderCalcMemberDef> getCalcMeasures() {
        return new ArrayList<>(calcMeasures);
    }

    public void clearCalcMeasures() {
        calcMeasures.clear();
    }

    @SuppressWarnings("unused")
    private void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
        for (OlapBuilderBaseFacts<?, ?, ?> fact : facts) {
            fact.setCube(this);
        }
    }

    @Override
    public String toString() {
        return "Cube[" + getName() + "]";
    }
}
