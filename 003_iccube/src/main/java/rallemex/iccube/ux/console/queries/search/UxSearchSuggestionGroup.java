/*
 * Bundles suggestions under a group id together with a list of use cases; UxSearchSuggestionsQuery
 * adds a group only for a kind of match that has at least one suggestion.
 */
package rallemex.iccube.ux.console.queries.search;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSearchSuggestionGroup implements UxSerializable {
    private final String id;
    private final List<UxSearchSuggestion> suggestions;

    /**
     * The admin search fills this from UxConsoleInitDataQuery.setupUseCases for the admin app
     * type.
     */
    @Nullable
    private final List<UxUseCase> useCases;

    //----------------------------------------------------------------------------------------------- ctor
    public UxSearchSuggestionGroup(String id, List<UxSearchSuggestion> suggestions, List<UxUseCase> useCases) {
        this.id = id;
        this.suggestions = suggestions;
        this.useCases = useCases;
    }
}
