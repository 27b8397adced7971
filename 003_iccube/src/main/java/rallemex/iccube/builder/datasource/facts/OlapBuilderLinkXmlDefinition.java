package rallemex.iccube.builder.datasource.facts;

import rallemex.iccube.builder.model.def.IOlapBuilderDataViewLinksDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataViewLinks;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * The link of a measure group to one dimension (by id; the name is kept for the messages).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderLinkXmlDefinition {

    @XmlAttribute(name = "dimensionId")
    private String dimensionId;

    @XmlAttribute(name = "dimensionName")
    private String dimensionName;

    @XmlElement(name = "link")
    private OlapBuilderDataViewLinks link;

    protected OlapBuilderLinkXmlDefinition() {
    }

    public OlapBuilderLinkXmlDefinition(String dimensionId, String dimensionName, IOlapBuilderDataViewLinksDef link) {
        this.dimensionId = dimensionId;
        this.dimensionName = dimensionName;
        this.link = (OlapBuilderDataViewLinks) link;
    }

    public String getDimensionId() {
        return dimensionId;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public IOlapBuilderDataViewLinksDef getLink() {
        return link;
    }
}
