package rallemex.iccube.builder.model.impl;

import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewLinksDef;
import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * How the rows of a facts table are linked to a dimension: the facts columns (to) matching the
 * key of the last level (or of the levels named by from), or bridges.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderDataViewLinks implements IOlapBuilderDataViewLinksDef {

    /**
     * The bridges of a link.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class OlapBuilderBridges {

        @XmlElement(name = "bridge")
        private List<OlapBuilderBridgeRef> bridges = new ArrayList<>();

        protected OlapBuilderBridges() {
        }

        public OlapBuilderBridges(List<OlapBuilderBridgeRef> bridges) {
            this.bridges.addAll(bridges);
        }

        public List<OlapBuilderBridgeRef> getBridges() {
            return new ArrayList<>(bridges);
        }
    }

    @XmlAttribute(name = "type")
    private OlapBuilderDataViewLinksType type;

    @XmlElement(name = "fromLevel")
    private List<String> fromLevelNames = new ArrayList<>();

    @XmlElement(name = "toColumn")
    private List<OlapBuilderDataColumnRef> toColumns = new ArrayList<>();

    @XmlElement(name = "bridges")
    private OlapBuilderBridges bridgeDefs;

    protected OlapBuilderDataViewLinks() {
    }

    public OlapBuilderDataViewLinks(OlapBuilderDataViewLinksType type) {
        this.type = type;
    }

    /**
     * The facts column matching the key of the last level of the dimension (the dimension column).
     */
    public OlapBuilderDataViewLinks(IOlapBuilderDataColumnDef dimensionColumn, IOlapBuilderDataColumnDef factsColumn) {
        this(OlapBuilderDataViewLinksType.LAST_LEVEL);
        this.toColumns.add(new OlapBuilderDataColumnRef(factsColumn.getName()));
    }

    public static OlapBuilderDataViewLinks createLink(OlapBuilderDataViewLinksType type, IOlapBuilderDataColumnDef dimensionColumn, IOlapBuilderDataColumnDef factsColumn) {
        final OlapBuilderDataViewLinks link = new OlapBuilderDataViewLinks(dimensionColumn, factsColumn);
        link.type = type;
        return link;
    }

    public static OlapBuilderDataViewLinks createFromColumnsRef(OlapBuilderDataViewLinksType type, List<String> fromLevelNames, List<OlapBuilderDataColumnRef> toColumns) {
        final OlapBuilderDataViewLinks link = new OlapBuilderDataViewLinks(type);
        link.fromLevelNames.addAll(fromLevelNames);
        link.toColumns.addAll(toColumns);
        return link;
    }

    public static OlapBuilderDataViewLinks createFromLevelNames(OlapBuilderDataViewLinksType type, List<String> fromLevelNames, List<OlapBuilderDataColumnRef> toColumns) {
        return createFromColumnsRef(type, fromLevelNames, toColumns);
    }

    public static OlapBuilderDataViewLinks createFromBridge(OlapBuilderDataViewLinksType type, List<OlapBuilderBridgeRef> bridges) {
        return createFromBridge(type, new ArrayList<>(), bridges);
    }

    public static OlapBuilderDataViewLinks createFromBridge(OlapBuilderDataViewLinksType type, List<String> fromLevelNames, List<OlapBuilderBridgeRef> bridges) {
        final OlapBuilderDataViewLinks link = new OlapBuilderDataViewLinks(type);
        link.fromLevelNames.addAll(fromLevelNames);
        link.bridgeDefs = new OlapBuilderBridges(bridges);
        return link;
    }

    @Override
    public OlapBuilderDataViewLinksType getType() {
        return type != null ? type : OlapBuilderDataViewLinksType.NOT_SPECIFIED;
    }

    @Override
    public boolean isBridge() {
        return bridgeDefs != null;
    }

    @Nullable
    public OlapBuilderBridges getBridgeDefs() {
        return bridgeDefs;
    }

    @Override
    public List<OlapBuilderDataColumnRef> getToColumnsRef() {
        return new ArrayList<>(toColumns);
    }

    @Override
    public List<OlapBuilderBridgeRef> getBridgesRef() {
        return bridgeDefs != null ? bridgeDefs.getBridges() : new ArrayList<>();
    }

    @Override
    public List<String> getFromLevelNames() {
        return new ArrayList<>(fromLevelNames);
    }

    @Override
    public String toString() {
        return getType() + (isBridge() ? " bridge" : " " + toColumns);
    }
}
