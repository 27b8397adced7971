package rallemex.iccube.common;

import org.jetbrains.annotations.Nullable;

/**
 * Lets long-running work check whether its request is being cancelled.
 */
public interface IOlapCancellingContext {

    /**
     * Never cancelling.
     */
    IOlapCancellingContext NOP = new IOlapCancellingContext() {
        @Override
        public boolean isCancelling() {
            return false;
        }

        @Override
        public void assertNotCancelling(String message) {
        }
    };

    boolean isCancelling();

    /**
     * The UUID the client gave its request (the one a cancel names); null when the context is not
     * bound to a client request.
     */
    @Nullable
    default String getRequestClientUUID() {
        return null;
    }

    /**
     * Throws (a runtime exception) when the request is being cancelled; message tells where.
     */
    void assertNotCancelling(String message);
}
