/*
 * Action result that carries the options list a completion query returns.
 */
package rallemex.iccube.ux.admin.queries.completion;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

public class UxCompletion extends UxActionResult {

    private final List<UxCompletionOption> options;

    public UxCompletion(List<UxCompletionOption> options) {
        this.options = options;
    }

}
