/*
 * Action result carrying the completion suggestions produced by UxMdxCompletionQuery, in the
 * engine's order.
 */
package rallemex.iccube.ux.mdx.queries.completion.result;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxMdxCompletion extends UxActionResult {

    private final List<UxMdxSuggestion> suggestions;

    public UxMdxCompletion(List<UxMdxSuggestion> suggestions) {
        this.suggestions = suggestions;
    }
}
