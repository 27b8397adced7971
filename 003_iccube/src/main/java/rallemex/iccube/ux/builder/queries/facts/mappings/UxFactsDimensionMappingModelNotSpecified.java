/*
 * Mapping model with link type NOT_SPECIFIED and no other data, so all instances are alike.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;

public class UxFactsDimensionMappingModelNotSpecified
        extends UxFactsDimensionMappingModel {

    public UxFactsDimensionMappingModelNotSpecified() {
        super(OlapBuilderDataViewLinksType.NOT_SPECIFIED);
    }
}
