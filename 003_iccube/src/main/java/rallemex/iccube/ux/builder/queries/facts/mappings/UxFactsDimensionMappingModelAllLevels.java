/*
 * Mapping model of link type ALL_LEVELS that ties the chosen facts columns to one named level and
 * its key. The bridge flag, the facts columns and the optional bridges pass unchanged to the
 * abstract base.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxFactsDimensionMappingModelAllLevels
        extends UxFactsDimensionMappingAbstractModel {

    private final String levelName;
    private final UxLevelKey levelKey;

    public UxFactsDimensionMappingModelAllLevels(String levelName,
                                                 UxLevelKey levelKey,
                                                 boolean isBridge,
                                                 List<String> selectedFactsColumns,
                                                 @Nullable UxFactsBridges bridge
    ) {
        // The link type is fixed here, so this model cannot be built with any other type.
        super(OlapBuilderDataViewLinksType.ALL_LEVELS,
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
