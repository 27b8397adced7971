/*
 * Shared base for the level-based mapping models. It adds a bridge flag, the facts columns chosen
 * for the join and an optional bridges holder to the link type. Each subclass fixes the link type
 * by passing its own constant here.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class UxFactsDimensionMappingAbstractModel
        extends UxFactsDimensionMappingModel {

    /**
     * The flag and the bridge holder are set independently, and nothing here checks that one
     * agrees with the other.
     */
    private final boolean isBridge;
    private final List<String> selectedFactsColumns;
    @Nullable
    private final UxFactsBridges bridge;

    public UxFactsDimensionMappingAbstractModel(OlapBuilderDataViewLinksType type,
                                                boolean isBridge,
                                                List<String> selectedFactsColumns,
                                                @Nullable UxFactsBridges bridge
    ) {
        super(type);
        this.isBridge = isBridge;
        this.selectedFactsColumns = selectedFactsColumns;
        this.bridge = bridge;
    }

    @Nullable
    public UxFactsBridges getBridge() {
        return bridge;
    }
}
