package rallemex.iccube.builder.model.impl.dimension;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderPathHierarchy;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A dimension of path hierarchies (members from a path column).
 */
@XmlRootElement(name = "pathDimension")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderPathDimension extends OlapBuilderTabularDataBasedDimension<OlapBuilderPathHierarchy> {

    public static final CdProperty IS_INDEXING_BY_RANGE = new CdReadWriteProperty(OlapBuilderPathDimension.class, "indexingByRange", CdProperty.Access.FIELD);

    public OlapBuilderPathDimension() {
    }

    @Override
    public boolean withCreateHierarchy() {
        return true;
    }

    @Override
    public IOlapBuilderHierarchyDef createEmptyHierarchy() {
        return new OlapBuilderPathHierarchy();
    }
}
