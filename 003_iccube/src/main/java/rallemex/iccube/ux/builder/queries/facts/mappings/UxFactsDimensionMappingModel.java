/*
 * Root of the mapping model types: each model holds one OlapBuilderDataViewLinksType, set once in
 * the constructor. Each subclass shown passes a different constant.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;
import rallemex.iccube.ux.UxSerializable;

public abstract class UxFactsDimensionMappingModel
        implements UxSerializable {

    private final OlapBuilderDataViewLinksType type;

    public UxFactsDimensionMappingModel(OlapBuilderDataViewLinksType type) {
        this.type = type;
    }

    public OlapBuilderDataViewLinksType getType() {
        return type;
    }
}
