package rallemex.iccube.request.log;

import org.jetbrains.annotations.Nullable;

/**
 * What the request tracker logs about a request: its id and whether its debug lines are wanted.
 */
public final class OlapRequestInfo {

    private final OlapRequestId requestId;
    @Nullable
    private final OlapChattyRequest chattyRequest;
    @Nullable
    private final OlapRequestVerbosity verbosity;

    public OlapRequestInfo(OlapRequestId requestId, @Nullable OlapChattyRequest chattyRequest, @Nullable OlapRequestVerbosity verbosity) {
        this.requestId = requestId;
        this.chattyRequest = chattyRequest;
        this.verbosity = verbosity;
    }

    public OlapRequestId getRequestId() {
        return requestId;
    }

    @Nullable
    public OlapChattyRequest getChattyRequest() {
        return chattyRequest;
    }

    @Nullable
    public OlapRequestVerbosity getVerbosity() {
        return verbosity;
    }

    @Override
    public String toString() {
        return String.valueOf(requestId);
    }
}
