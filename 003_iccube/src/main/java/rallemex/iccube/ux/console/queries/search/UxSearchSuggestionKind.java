/*
 * Tells whether a suggestion comes from a matched use case or from a matched action.
 */
package rallemex.iccube.ux.console.queries.search;

import rallemex.iccube.ux.UxSerializable;

public enum UxSearchSuggestionKind implements UxSerializable {
    USE_CASE,
    ACTION,
}
