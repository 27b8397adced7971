/*
 * Exception reply built from either an expected server exception or a plain string. Each
 * constructor sets exactly one cause and nulls the other.
 */
package rallemex.iccube.gwt.base.shared.comm;

import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;

import org.jetbrains.annotations.Nullable;

public class GwtExpectedExceptionReply extends GwtExceptionReply {
    private static final long serialVersionUID = -4874344260818259769L;

    @Nullable
    private String causeAsString;
    @Nullable
    private GwtExpectedServerException causeAsException;

    protected GwtExpectedExceptionReply() {
    }

    public GwtExpectedExceptionReply(GwtQuery command, GwtExpectedServerException causeAsException) {
        super(command);

        this.causeAsException = causeAsException;
        this.causeAsString = null;
    }

    public GwtExpectedExceptionReply(GwtQuery command, String causeAsString) {
        super(command);

        this.causeAsException = null;
        this.causeAsString = causeAsString;
    }

    @Nullable
    @Override
    public String getMessage() {
        // Always null, so the parent's getFullInfo depends only on getStacktrace.
        return null;
    }

    @Nullable
    @Override
    public String getStacktrace() {
        // The exception's localized message can itself be null. In that case getFullInfo also
        // finds a null message and falls back to "n/a".
        if (causeAsException != null) {
            return causeAsException.getLocalizedMessage();
        }

        if (causeAsString != null) {
            return causeAsString;
        }

        return "n/a";
    }
}
