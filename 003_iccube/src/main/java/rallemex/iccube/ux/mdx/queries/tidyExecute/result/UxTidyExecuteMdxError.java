/*
 * Holds the details of one failed MDX run as an immutable serializable value: a code, a message,
 * and an optional range and optional native Java errors.
 */
package rallemex.iccube.ux.mdx.queries.tidyExecute.result;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.validation.UxJavaNativeErrors;
import rallemex.iccube.ux.common.validation.UxMdxRange;

import org.jetbrains.annotations.Nullable;

public class UxTidyExecuteMdxError implements UxSerializable {

    private final String errorCode;
    private final String errorMessage;

    @Nullable
    private final UxMdxRange range;
    @Nullable
    private final UxJavaNativeErrors javaNativeErrors;

    /**
     * Builds an error with no range and no native errors, for failures that cannot be tied to a
     * place in the MDX text.
     */
    public UxTidyExecuteMdxError(String errorCode, String errorMessage) {
        this(errorCode, errorMessage, null, null);
    }

    public UxTidyExecuteMdxError(String errorCode, String errorMessage, @Nullable final UxMdxRange range, @Nullable final UxJavaNativeErrors errors) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.range = range;
        this.javaNativeErrors = errors;
    }


}
