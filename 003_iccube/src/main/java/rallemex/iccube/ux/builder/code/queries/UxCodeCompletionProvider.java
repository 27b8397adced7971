/*
 * Base for completion providers. It holds the request's kind, maximum count, full code text and
 * cursor offset, and each subclass turns these into a UxCodeCompletion in complete.
 */
package rallemex.iccube.ux.builder.code.queries;

import rallemex.iccube.ux.common.query.UxQueryContext;

public abstract class UxCodeCompletionProvider {

    protected final UxCodeCompletionKind completionKind;
    protected final int maxCount;
    protected final String code;
    /**
     * Cursor position in code; the subclasses shown return no suggestions when it is below 0 or
     * above the code length.
     */
    protected final int offset;

    protected UxCodeCompletionProvider(UxCodeCompletionKind completionKind, int maxCount, String code, int offset) {
        this.completionKind = completionKind;
        this.maxCount = maxCount;
        this.code = code;
        this.offset = offset;
    }

    public abstract UxCodeCompletion complete(UxQueryContext queryContext);
}
