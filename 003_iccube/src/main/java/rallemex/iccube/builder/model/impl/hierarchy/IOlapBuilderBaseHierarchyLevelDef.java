package rallemex.iccube.builder.model.impl.hierarchy;

import rallemex.iccube.builder.model.def.IOlapBuilderNamedDef;

/**
 * A level of a hierarchy (built from columns or by the time wizard).
 */
public interface IOlapBuilderBaseHierarchyLevelDef extends IOlapBuilderNamedDef {

    String getUUID();

    void setName(String name);

    String getDescription();

    /**
     * The text the UI shows over the level (its description, else its name).
     */
    default String getTooltipForLevel() {
        final String description = getDescription();
        return description != null && !description.isBlank() ? description : getName();
    }
}
