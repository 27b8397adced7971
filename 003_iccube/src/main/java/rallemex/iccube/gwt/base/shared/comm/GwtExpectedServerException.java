package rallemex.iccube.gwt.base.shared.comm;

import org.jetbrains.annotations.Nullable;

/**
 * An error the server expects (validation, authorization, locking...): it is sent to the client as
 * it is, with its English and localized messages; the localized one is the exception message.
 * Unchecked: the query handlers throw it from handle(), which declares nothing.
 */
public class GwtExpectedServerException extends RuntimeException {
    private static final long serialVersionUID = -3518417839209851021L;

    @Nullable
    private String englishMessage;

    /**
     * No-argument constructor kept for serialization.
     */
    protected GwtExpectedServerException() {
    }

    public GwtExpectedServerException(@Nullable Throwable cause, String englishMessage, String localizedMessage) {
        super(localizedMessage, cause);
        this.englishMessage = englishMessage;
    }
}
