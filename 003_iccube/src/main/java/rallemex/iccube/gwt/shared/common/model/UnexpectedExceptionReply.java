/*
 * Reply that carries an unexpected server-side failure back to the client as message and
 * stack-trace text, tied to the query that caused it.
 */
package rallemex.iccube.gwt.shared.common.model;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.gwt.base.shared.comm.GwtExceptionReply;
import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;

import org.jetbrains.annotations.Nullable;

public class UnexpectedExceptionReply extends GwtExceptionReply {

    private static final long serialVersionUID = -4874344260818259769L;

    @SuppressWarnings({"UnusedDeclaration"})
    protected UnexpectedExceptionReply() {
        // needed for RPC
    }

    /**
     * The message field stays null here, so getMessage returns null for replies built with this
     * constructor.
     */
    public UnexpectedExceptionReply(GwtQuery command, String stacktrace) {
        super(command);
        this.stacktrace = stacktrace;
    }

    public UnexpectedExceptionReply(GwtQuery command, String message, String stacktrace) {
        super(command);
        // A message that fails CdStringUtils.isNotNullAndNotBlank is stored as null, so clients
        // only need to test for null.
        this.message = CdStringUtils.isNotNullAndNotBlank(message) ? message : null;
        this.stacktrace = stacktrace;
    }

    /**
     * Server exception message, may be <code>null</code>;
     */
    @Nullable
    private String message;

    /**
     * Server side stack-trace.
     */
    private String stacktrace;

    @Override
    @Nullable
    public String getMessage() {
        return message;
    }

    @Override
    @Nullable
    public String getStacktrace() {
        return stacktrace;
    }

}
