/*
 * Mapping model of link type INTERMEDIATE_LEVEL. Instead of one level name it keeps the level as a
 * UxField and a map of level keys by string. The bridge settings go to the abstract base, and the
 * class adds no getters of its own.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;
import rallemex.iccube.ux.common.field.UxField;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxFactsDimensionMappingModelIntermediateLevel
        extends UxFactsDimensionMappingAbstractModel {

    private final UxField level;
    /**
     * One UxLevelKey per string entry, with the map stored as passed.
     */
    private final Map<String, UxLevelKey> levelKeys;

    public UxFactsDimensionMappingModelIntermediateLevel(UxField level,
                                                         Map<String, UxLevelKey> levelKeys,
                                                         boolean isBridge,
                                                         List<String> selectedFactsColumns,
                                                         @Nullable UxFactsBridges bridge
    ) {
        super(OlapBuilderDataViewLinksType.INTERMEDIATE_LEVEL,
                isBridge,
                selectedFactsColumns,
                bridge
        );
        this.level = level;
        this.levelKeys = levelKeys;
    }
}
