/*
 * Action result carrying the suggestion groups returned by a search-suggestions query, possibly an
 * empty list.
 */
package rallemex.iccube.ux.console.queries.search;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxSearchSuggestions extends UxActionResult {
    private final List<UxSearchSuggestionGroup> groups;

    public UxSearchSuggestions(List<UxSearchSuggestionGroup> groups) {
        this.groups = groups;
    }
}
