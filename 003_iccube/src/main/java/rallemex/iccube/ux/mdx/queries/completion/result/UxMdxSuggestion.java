/*
 * One completion suggestion: the completion text and its caption, copied from an OLAP
 * code-completion suggestion by UxMdxCompletionQuery.
 */
package rallemex.iccube.ux.mdx.queries.completion.result;

import rallemex.iccube.ux.UxSerializable;

public class UxMdxSuggestion implements UxSerializable {

    private final String completion;
    private final String caption;

    public UxMdxSuggestion(String completion, String caption) {
        this.completion = completion;
        this.caption = caption;
    }

}
