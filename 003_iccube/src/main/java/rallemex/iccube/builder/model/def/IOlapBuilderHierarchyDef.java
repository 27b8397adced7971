package rallemex.iccube.builder.model.def;

import rallemex.iccube.builder.model.impl.hierarchy.IOlapBuilderBaseHierarchyLevelDef;

import java.util.List;

/**
 * A hierarchy of a dimension and its levels.
 */
public interface IOlapBuilderHierarchyDef extends IOlapBuilderNamedDef {

    String getUUID();

    void setName(String name);

    String getDescription();

    boolean isDefault();

    boolean isParentChild();

    boolean isTimeWizard();

    boolean hasAll();

    String getAllLevelName();

    String getAllMemberName();

    List<IOlapBuilderHierarchyLevelDef> getLevels();

    List<? extends IOlapBuilderBaseHierarchyLevelDef> getLevelsForUX();

    IOlapBuilderBaseHierarchyLevelDef getLevelForUX(String name);

    IOlapBuilderBaseHierarchyLevelDef getLevelByUUIDForUX(String uuid);

    IOlapBuilderBaseHierarchyLevelDef createEmptyLevel();

    void addLevelForUX(IOlapBuilderBaseHierarchyLevelDef level);

    void removeLevelForUX(IOlapBuilderBaseHierarchyLevelDef level);

    void moveLevelUp(IOlapBuilderBaseHierarchyLevelDef level);

    void moveLevelDown(IOlapBuilderBaseHierarchyLevelDef level);

    boolean withCreateLevel();
}
