/*
 * Mapping model with link type NOT_MAPPED and no other data, so all instances are alike.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;

public class UxFactsDimensionMappingModelNotMapped
        extends UxFactsDimensionMappingModel {

    public UxFactsDimensionMappingModelNotMapped() {
        super(OlapBuilderDataViewLinksType.NOT_MAPPED);
    }
}
