package rallemex.iccube.builder.model.impl;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A bridge (many-to-many) between the facts and a dimension: the bridge table is joined to the
 * facts (factJoin = bridgeJoin) and its key columns (bridgeKey) give the dimension members.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderBridgeRef {

    @XmlAttribute(name = "bridgeTableId")
    private String bridgeTableId;

    @XmlElement(name = "bridgeKey")
    private List<OlapBuilderDataColumnRef> bridgeKey = new ArrayList<>();

    @XmlElement(name = "factJoin")
    private List<OlapBuilderDataColumnRef> factJoin = new ArrayList<>();

    @XmlElement(name = "bridgeJoin")
    private List<OlapBuilderDataColumnRef> bridgeJoin = new ArrayList<>();

    @XmlAttribute(name = "oneToOne")
    private boolean oneToOne;

    protected OlapBuilderBridgeRef() {
    }

    public static OlapBuilderBridgeRef createFromUX(String bridgeTableId, List<OlapBuilderDataColumnRef> bridgeKey, List<OlapBuilderDataColumnRef> factJoin, List<OlapBuilderDataColumnRef> bridgeJoin, boolean oneToOne) {
        final OlapBuilderBridgeRef ref = new OlapBuilderBridgeRef();
        ref.bridgeTableId = bridgeTableId;
        ref.bridgeKey.addAll(bridgeKey);
        ref.factJoin.addAll(factJoin);
        ref.bridgeJoin.addAll(bridgeJoin);
        ref.oneToOne = oneToOne;
        return ref;
    }

    public String getBridgeTableId() {
        return bridgeTableId;
    }

    public List<OlapBuilderDataColumnRef> getBridgeKey() {
        return new ArrayList<>(bridgeKey);
    }

    public List<OlapBuilderDataColumnRef> getFactJoin() {
        return new ArrayList<>(factJoin);
    }

    public List<OlapBuilderDataColumnRef> getBridgeJoin() {
        return new ArrayList<>(bridgeJoin);
    }

    public boolean isOneToOne() {
        return oneToOne;
    }
}
