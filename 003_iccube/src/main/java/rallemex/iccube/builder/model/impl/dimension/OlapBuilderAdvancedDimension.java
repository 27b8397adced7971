package rallemex.iccube.builder.model.impl.dimension;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseHierarchy;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderMultiLevelHierarchy;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A dimension mixing hierarchies of any kind (multi-level, parent-child, path).
 */
@XmlRootElement(name = "advancedDimension")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderAdvancedDimension extends OlapBuilderTabularDataBasedDimension<OlapBuilderBaseHierarchy> {

    public static final CdProperty IS_INDEXING_BY_RANGE = new CdReadWriteProperty(OlapBuilderAdvancedDimension.class, "indexingByRange", CdProperty.Access.FIELD);

    public OlapBuilderAdvancedDimension() {
    }

    @Override
    public boolean withCreateHierarchy() {
        return true;
    }

    @Override
    public IOlapBuilderHierarchyDef createEmptyHierarchy() {
        return new OlapBuilderMultiLevelHierarchy();
    }
}
