/*
 * Mapping model of link type RANGE_FROM_TO that stores one named level and its key together with
 * two lists of facts columns, a from list and a to list. It extends the root model directly, not
 * the abstract base, so it has no bridge flag and no bridges.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;

import java.util.List;

public class UxFactsDimensionMappingModelRangeFromTo
        extends UxFactsDimensionMappingModel {

    private final String levelName;
    private final UxLevelKey levelKey;
    private final List<String> selectedFactsColumnsFrom;
    private final List<String> selectedFactsColumnsTo;

    public UxFactsDimensionMappingModelRangeFromTo(String levelName,
                                                   UxLevelKey levelKey,
                                                   List<String> selectedFactsColumnsFrom,
                                                   List<String> selectedFactsColumnsTo
    ) {
        super(OlapBuilderDataViewLinksType.RANGE_FROM_TO);
        this.levelName = levelName;
        this.levelKey = levelKey;
        this.selectedFactsColumnsFrom = selectedFactsColumnsFrom;
        this.selectedFactsColumnsTo = selectedFactsColumnsTo;
    }
}
