/*
 * Pairs a link type with the facts columns chosen for it, as the optional wizard part of a
 * dimension mapping. Both are final and set only in the constructor.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;
import rallemex.iccube.ux.UxSerializable;

import java.util.List;

public class UxFactsDimensionMappingWizard
        implements UxSerializable {

    private final OlapBuilderDataViewLinksType type;
    private final List<String> selectedFactsColumns;

    public UxFactsDimensionMappingWizard(OlapBuilderDataViewLinksType type, List<String> selectedFactsColumns) {
        this.type = type;
        this.selectedFactsColumns = selectedFactsColumns;
    }
}
