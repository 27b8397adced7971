/*
 * Action result that carries the list of code suggestions built by a completion provider; it keeps
 * the reference it is given.
 */
package rallemex.iccube.ux.builder.code.queries;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxCodeCompletion extends UxActionResult {
    private final List<UxCodeSuggestion> suggestions;

    public UxCodeCompletion(List<UxCodeSuggestion> suggestions) {
        this.suggestions = suggestions;
    }

}
