package rallemex.iccube.builder.model.impl.hierarchy;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyLevelDef;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseNamedEntity;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A hierarchy of a dimension; the subclasses say where its levels come from.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseHierarchy extends OlapBuilderBaseNamedEntity implements IOlapBuilderHierarchyDef {

    /**
     * Names of the all level / all member when a hierarchy does not give them (server settings).
     */
    public static String DEFAULT_ALL_LEVEL_NAME = "(All)";
    public static String DEFAULT_ALL_MEMBER_NAME = "All";

    public static final CdProperty UUID = new CdReadWriteProperty(OlapBuilderBaseHierarchy.class, "uuid", CdProperty.Access.FIELD);
    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderBaseHierarchy.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapBuilderBaseHierarchy.class, "description", CdProperty.Access.FIELD);
    public static final CdProperty IS_DEFAULT = new CdReadWriteProperty(OlapBuilderBaseHierarchy.class, "isDefault", CdProperty.Access.FIELD);
    public static final CdProperty DEFAULT_MEMBER_NAME = new CdReadWriteProperty(OlapBuilderBaseHierarchy.class, "defaultMemberName", CdProperty.Access.FIELD);
    public static final CdProperty FOLDER_NAME = new CdReadWriteProperty(OlapBuilderBaseHierarchy.class, "folderName", CdProperty.Access.FIELD);

    @XmlElement(name = "isDefault")
    private boolean isDefault;

    @XmlElement(name = "defaultMemberName")
    private String defaultMemberName;

    @XmlElement(name = "folderName")
    private String folderName;

    protected OlapBuilderBaseHierarchy() {
    }

    protected OlapBuilderBaseHierarchy(String name, boolean isDefault) {
        super(name, null);
        this.isDefault = isDefault;
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Nullable
    public String getDefaultMemberName() {
        return defaultMemberName;
    }

    @Nullable
    public String getFolderName() {
        return folderName;
    }

    @Override
    public boolean isParentChild() {
        return false;
    }

    @Override
    public boolean isTimeWizard() {
        return false;
    }

    @Override
    public boolean hasAll() {
        return false;
    }

    @Override
    public String getAllLevelName() {
        return DEFAULT_ALL_LEVEL_NAME;
    }

    @Override
    public String getAllMemberName() {
        return DEFAULT_ALL_MEMBER_NAME;
    }

    /**
     * The levels as stored (modifiable); empty for the hierarchies without levels of their own.
     */
    protected List<? extends IOlapBuilderBaseHierarchyLevelDef> levels() {
        return Collections.emptyList();
    }

    @Override
    public List<IOlapBuilderHierarchyLevelDef> getLevels() {
        final List<IOlapBuilderHierarchyLevelDef> levels = new ArrayList<>();
        for (IOlapBuilderBaseHierarchyLevelDef level : levels()) {
            if (level instanceof IOlapBuilderHierarchyLevelDef def) {
                levels.add(def);
            }
        }
        return levels;
    }

    @Override
    public List<? extends IOlapBuilderBaseHierarchyLevelDef> getLevelsForUX() {
        return new ArrayList<>(levels());
    }

    @Override
    @Nullable
    public IOlapBuilderBaseHierarchyLevelDef getLevelForUX(String name) {
        for (IOlapBuilderBaseHierarchyLevelDef level : levels()) {
            if (level.getName() != null && level.getName().equals(name)) {
                return level;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public IOlapBuilderBaseHierarchyLevelDef getLevelByUUIDForUX(String uuid) {
        for (IOlapBuilderBaseHierarchyLevelDef level : levels()) {
            if (level.getUUID().equals(uuid)) {
                return level;
            }
        }
        return null;
    }

    @Override
    public IOlapBuilderBaseHierarchyLevelDef createEmptyLevel() {
        throw new UnsupportedOperationException("the hierarchy [" + getName() + "] has no level to create");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addLevelForUX(IOlapBuilderBaseHierarchyLevelDef level) {
        ((List<IOlapBuilderBaseHierarchyLevelDef>) levels()).add(level);
    }

    @Override
    public void removeLevelForUX(IOlapBuilderBaseHierarchyLevelDef level) {
        levels().remove(level);
    }

    @Override
    public void moveLevelUp(IOlapBuilderBaseHierarchyLevelDef level) {
        move(level, -1);
    }

    @Override
    public void moveLevelDown(IOlapBuilderBaseHierarchyLevelDef level) {
        move(level, 1);
    }

    @SuppressWarnings("unchecked")
    private void move(IOlapBuilderBaseHierarchyLevelDef level, int delta) {
        final List<IOlapBuilderBaseHierarchyLevelDef> levels = (List<IOlapBuilderBaseHierarchyLevelDef>) levels();
        final int pos = levels.indexOf(level);
        final int newPos = pos + delta;
        if (pos >= 0 && newPos >= 0 && newPos < levels.size()) {
            Collections.swap(levels, pos, newPos);
        }
    }

    @Override
    public boolean withCreateLevel() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName() + "]";
    }
}
