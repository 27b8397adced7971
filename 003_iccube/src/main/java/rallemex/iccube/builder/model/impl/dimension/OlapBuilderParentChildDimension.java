package rallemex.iccube.builder.model.impl.dimension;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderParentChildHierarchy;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A dimension of parent-child hierarchies.
 */
@XmlRootElement(name = "parentChildDimension")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderParentChildDimension extends OlapBuilderTabularDataBasedDimension<OlapBuilderParentChildHierarchy> {

    public static final CdProperty IS_INDEXING_BY_RANGE = new CdReadWriteProperty(OlapBuilderParentChildDimension.class, "indexingByRange", CdProperty.Access.FIELD);

    public OlapBuilderParentChildDimension() {
    }

    @Override
    public boolean withCreateHierarchy() {
        return true;
    }

    @Override
    public IOlapBuilderHierarchyDef createEmptyHierarchy() {
        return new OlapBuilderParentChildHierarchy();
    }
}
