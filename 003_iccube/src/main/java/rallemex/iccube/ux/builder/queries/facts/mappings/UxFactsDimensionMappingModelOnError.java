/*
 * Mapping model with link type ON_ERROR that carries only an error text, kept in a final field.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;

public class UxFactsDimensionMappingModelOnError
        extends UxFactsDimensionMappingModel {

    private final String error;

    public UxFactsDimensionMappingModelOnError(String error) {
        super(OlapBuilderDataViewLinksType.ON_ERROR);
        this.error = error;
    }
}
