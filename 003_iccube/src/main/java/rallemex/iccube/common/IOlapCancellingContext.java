package rallemex.iccube.common;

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
     * Throws (a runtime exception) when the request is being cancelled; message tells where.
     */
    void assertNotCancelling(String message);
}
