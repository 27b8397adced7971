package rallemex.iccube.builder.model.impl.dimension;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByKind;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseNamedEntity;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseHierarchy;
import rallemex.iccube.builder.ux.meta.hierarchy.wizard.UxBuilderCreateHierarchyWizard;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElementRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A dimension of a schema and its hierarchies.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseDimension<H extends OlapBuilderBaseHierarchy> extends OlapBuilderBaseNamedEntity implements IOlapBuilderDimensionDef<H> {

    public static final CdProperty UUID = new CdReadWriteProperty(OlapBuilderBaseDimension.class, "uuid", CdProperty.Access.FIELD);
    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderBaseDimension.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapBuilderBaseDimension.class, "description", CdProperty.Access.FIELD);

    @XmlElementRef(type = OlapBuilderBaseHierarchy.class)
    private List<OlapBuilderBaseHierarchy> hierarchies = new ArrayList<>();

    protected OlapBuilderBaseDimension() {
    }

    protected OlapBuilderBaseDimension(String name) {
        super(name, null);
    }

    @Override
    public String getId() {
        return getUUID();
    }

    @Override
    public void resetId() {
        super.resetId();
        for (OlapBuilderBaseHierarchy hierarchy : hierarchies) {
            hierarchy.resetId();
        }
    }

    @Override
    public IOlapBuilderUsedByKind getUsedByTag() {
        return IOlapBuilderUsedByKind.dimension;
    }

    @Override
    @Nullable
    public String getDataTableId() {
        return null;
    }

    @Override
    @Nullable
    public String getDefinedTableId() {
        return getDataTableId();
    }

    @Override
    @Nullable
    public IOlapBuilderTabularDataDef getDataView(Map<String, IOlapBuilderTabularDataDef> tables) {
        final String id = getDataTableId();
        return id != null ? tables.get(id) : null;
    }

    @Override
    public List<IOlapBuilderHierarchyDef> getHierarchies() {
        return new ArrayList<>(hierarchies);
    }

    @Override
    @Nullable
    public IOlapBuilderHierarchyDef getHierarchy(String name) {
        for (OlapBuilderBaseHierarchy hierarchy : hierarchies) {
            if (hierarchy.getName() != null && hierarchy.getName().equals(name)) {
                return hierarchy;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public IOlapBuilderHierarchyDef getHierarchyByUUID(String uuid) {
        for (OlapBuilderBaseHierarchy hierarchy : hierarchies) {
            if (hierarchy.getUUID().equals(uuid)) {
                return hierarchy;
            }
        }
        return null;
    }

    /**
     * The hierarchy marked as default, else the first one (null when none).
     */
    @Override
    @Nullable
    public IOlapBuilderHierarchyDef getDefaultHierarchy() {
        for (OlapBuilderBaseHierarchy hierarchy : hierarchies) {
            if (hierarchy.isDefault()) {
                return hierarchy;
            }
        }
        return hierarchies.isEmpty() ? null : hierarchies.get(0);
    }

    public void addHierarchy(H hierarchy) {
        hierarchies.add(hierarchy);
    }

    @Override
    public void addHierarchyForUX(IOlapBuilderHierarchyDef hierarchy) {
        hierarchies.add((OlapBuilderBaseHierarchy) hierarchy);
    }

    public void removeHierarchy(IOlapBuilderHierarchyDef hierarchy) {
        hierarchies.remove(hierarchy);
    }

    @Override
    public IOlapBuilderHierarchyDef createEmptyHierarchy() {
        throw new UnsupportedOperationException("the dimension [" + getName() + "] has no hierarchy to create");
    }

    @Override
    public boolean withCreateHierarchy() {
        return false;
    }

    @Override
    public UxBuilderCreateHierarchyWizard setupCreateHierarchyWizard() {
        return UxBuilderCreateHierarchyWizard.create(this);
    }

    @Override
    public boolean isFactIndexing() {
        return false;
    }

    @Override
    public boolean isIndexingByRange() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName() + "]";
    }
}
