/*
 * Carries the outcome of an MDX script run for one request id. A result is made either by `empty`,
 * which has no error, or by `createFromError`; `isMdxOnError` reports which of the two it is.
 */
package rallemex.iccube.ux.mdx.queries.tidyExecute.result;

import rallemex.iccube.ux.UxActionResult;

import org.jetbrains.annotations.Nullable;

public class UxTidyExecuteMdxScriptResult extends UxActionResult {

    private final String requestId;

    @Nullable
    private final UxTidyExecuteMdxError error;

    private UxTidyExecuteMdxScriptResult(final String requestId, @Nullable final UxTidyExecuteMdxError error) {

        this.requestId = requestId;
        this.error = error;
    }


    @Override
    public boolean isMdxOnError() {
        // True exactly when the result was built through `createFromError` with a non-null error.
        if(error != null) return true;
        return false;
    }

    @Override
    public boolean serializeSpecialFloatingPointValues() {
        return true;
    }

    public static UxTidyExecuteMdxScriptResult empty(final String requestId) {
        return new UxTidyExecuteMdxScriptResult(requestId, null);
    }

    public static UxTidyExecuteMdxScriptResult createFromError(final String requestId, final UxTidyExecuteMdxError error) {
        return new UxTidyExecuteMdxScriptResult(requestId, error);
    }

}
