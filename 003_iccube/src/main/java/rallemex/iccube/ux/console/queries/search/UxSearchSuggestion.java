/*
 * Holds one search suggestion: its kind, an id, an optional icon, a display caption and the action
 * to run when it is chosen. The shown class sets its fields only in the constructor.
 */
package rallemex.iccube.ux.console.queries.search;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.action.UxAction;

import org.jetbrains.annotations.Nullable;

public class UxSearchSuggestion implements UxSerializable {
    private final String id;
    private final UxAction action;

    /**
     * UxSearchSuggestionsQuery passes null here for every suggestion it builds.
     */
    @Nullable
    private final String icon;
    private final String caption;

    private UxSearchSuggestionKind kind;

    //----------------------------------------------------------------------------------------------- ctor
    public UxSearchSuggestion(UxSearchSuggestionKind kind, String id, @Nullable String icon, String caption, UxAction action) {
        this.kind = kind;
        this.id = id;
        this.icon = icon;
        this.caption = caption;
        this.action = action;
    }
}
