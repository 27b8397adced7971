/*
 * Base reply for failed queries that always has a null payload; subclasses supply the message and
 * stack trace text.
 */
package rallemex.iccube.gwt.base.shared.comm;

import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;

import org.jetbrains.annotations.Nullable;

public abstract class GwtExceptionReply extends GwtReply<GwtInfo> {
    private static final long serialVersionUID = -4874344260818259769L;

    protected GwtExceptionReply() {
    }

    public GwtExceptionReply(GwtQuery command) {
        super(command, null);
    }

    @Nullable
    public abstract String getMessage();

    @Nullable
    public abstract String getStacktrace();


    /**
     * Picks the most detailed text available: the stack trace if non-null, else the message, else
     * "n/a". The result is therefore never null.
     */
    public String getFullInfo() {
        String stacktrace = getStacktrace();
        if (stacktrace != null) {
            return stacktrace;
        }

        String message = getMessage();
        if (message != null) {
            return message;
        }

        return "n/a";
    }
}
