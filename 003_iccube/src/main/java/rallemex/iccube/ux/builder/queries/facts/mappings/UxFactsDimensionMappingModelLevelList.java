/*
 * Mapping model of link type LEVEL_LIST. It keeps the levels as a UxField, a map of level keys by
 * string and a keyTypesMismatch text. The bridge flag, the chosen facts columns and the bridges go
 * to the abstract base.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;
import rallemex.iccube.ux.common.field.UxField;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxFactsDimensionMappingModelLevelList
        extends UxFactsDimensionMappingAbstractModel {

    private final UxField levels;
    private final Map<String, UxLevelKey> levelKeys;
    /**
     * Given by the caller and stored as is; this class does not derive it from levelKeys.
     */
    private final String keyTypesMismatch;

    public UxFactsDimensionMappingModelLevelList(UxField levels,
                                                 Map<String, UxLevelKey> levelKeys,
                                                 boolean isBridge,
                                                 List<String> selectedFactsColumns,
                                                 @Nullable UxFactsBridges bridge,
                                                 String keyTypesMismatch
    ) {
        super(OlapBuilderDataViewLinksType.LEVEL_LIST,
                isBridge,
                selectedFactsColumns,
                bridge
        );
        this.levels = levels;
        this.levelKeys = levelKeys;
        this.keyTypesMismatch = keyTypesMismatch;
    }
}
