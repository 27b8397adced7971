/*
 * Describes how one dimension maps onto facts: its id and display name, a default-hierarchy flag,
 * a type field, the mapping models keyed by string, and an optional wizard. Only the id, the name
 * and the type text have getters, and the type text is read from the UxField on each call rather
 * than stored.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.field.UxField;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxFactsDimensionMapping
        implements UxSerializable {

    private final String dimensionId;
    private final String dimensionName;
    private final boolean hasDefaultHierarchy;
    private final UxField type;
    private final Map<String, UxFactsDimensionMappingModel> models;
    @Nullable
    private final UxFactsDimensionMappingWizard wizard;

    public UxFactsDimensionMapping(String dimensionId,
                                   String dimensionName,
                                   boolean hasDefaultHierarchy,
                                   UxField type,
                                   Map<String, UxFactsDimensionMappingModel> models,
                                   @Nullable UxFactsDimensionMappingWizard wizard
    ) {
        this.dimensionId = dimensionId;
        this.dimensionName = dimensionName;
        this.hasDefaultHierarchy = hasDefaultHierarchy;
        this.type = type;
        this.models = models;
        this.wizard = wizard;
    }

    public String getDimensionId() {
        return dimensionId;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public String getTypeName() {
        // The field value is unwrapped twice, and a null inner value gives the empty string rather
        // than the text "null".
        Object value = type.getValue().getValue();
        return value != null ? value.toString() : "";
    }
}
