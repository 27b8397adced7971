package rallemex.iccube.builder.model.impl.dimension;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseHierarchy;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * A dimension whose members come from data: the name of the unknown member (facts rows not
 * found in the dimension) and the indexing of the facts by range.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseExDimension<H extends OlapBuilderBaseHierarchy> extends OlapBuilderBaseDimension<H> {

    public static final CdProperty UNKNOWN_MEMBER_NAME = new CdReadWriteProperty(OlapBuilderBaseExDimension.class, "unknownMemberName", CdProperty.Access.FIELD);

    @XmlElement(name = "unknownMemberName")
    private String unknownMemberName;

    @XmlElement(name = "indexingByRange")
    private boolean indexingByRange;

    protected OlapBuilderBaseExDimension() {
    }

    public String getUnknownMemberName() {
        return unknownMemberName;
    }

    @Override
    public boolean isFactIndexing() {
        return true;
    }

    @Override
    public boolean isIndexingByRange() {
        return indexingByRange;
    }
}
