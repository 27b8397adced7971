package rallemex.iccube.builder.model.def;

import rallemex.iccube.builder.ux.meta.hierarchy.wizard.UxBuilderCreateHierarchyWizard;

import java.util.List;
import java.util.Map;

/**
 * A dimension of the schema and its hierarchies.
 */
public interface IOlapBuilderDimensionDef<H extends IOlapBuilderHierarchyDef> extends IOlapBuilderNamedDef, IOlapBuilderUsedByDef {

    String getId();

    String getUUID();

    /**
     * Gives the dimension a new id (e.g. for a copy).
     */
    void resetId();

    void setName(String name);

    String getDescription();

    /**
     * The id of the tabular data the dimension reads (null when none).
     */
    String getDataTableId();

    /**
     * The id of the tabular data as defined (not resolved).
     */
    String getDefinedTableId();

    IOlapBuilderTabularDataDef getDataView(Map<String, IOlapBuilderTabularDataDef> tables);

    List<IOlapBuilderHierarchyDef> getHierarchies();

    IOlapBuilderHierarchyDef getHierarchy(String name);

    IOlapBuilderHierarchyDef getHierarchyByUUID(String uuid);

    IOlapBuilderHierarchyDef getDefaultHierarchy();

    IOlapBuilderHierarchyDef createEmptyHierarchy();

    void addHierarchyForUX(IOlapBuilderHierarchyDef hierarchy);

    boolean withCreateHierarchy();

    UxBuilderCreateHierarchyWizard setupCreateHierarchyWizard();

    boolean isFactIndexing();

    boolean isIndexingByRange();

    /**
     * Whether the dimension stays visible in reporting even when it indexes facts.
     */
    default boolean isAlwaysVisibleReporting() {
        return false;
    }
}
