/*
 * Mapping model of link type LAST_LEVEL that links the chosen facts columns to one named level and
 * its key. It has the same shape as the ALL_LEVELS model, and the bridge settings go to the
 * abstract base.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxFactsDimensionMappingModelLastLevel
        extends UxFactsDimensionMappingAbstractModel {

    private final String levelName;
    private final UxLevelKey levelKey;

    public UxFactsDimensionMappingModelLastLevel(String levelName,
                                                 UxLevelKey levelKey,
                                                 boolean isBridge,
                                                 List<String> selectedFactsColumns,
                                                 @Nullable UxFactsBridges bridge
    ) {
        // Only the LAST_LEVEL constant differs from the ALL_LEVELS model, so the link type alone
        // tells the two apart.
        super(OlapBuilderDataViewLinksType.LAST_LEVEL,
                isBridge,
                selectedFactsColumns,
                bridge
        );
        this.levelName = levelName;
        this.levelKey = levelKey;
    }

    public String getLevelName() {
        return levelName;
    }

    public UxLevelKey getLevelKey() {
        return levelKey;
    }
}
