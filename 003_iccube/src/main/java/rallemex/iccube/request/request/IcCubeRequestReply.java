package rallemex.iccube.request.request;

import rallemex.iccube.request.status.IcCubeRequestStatusManager;

import org.jetbrains.annotations.Nullable;

/**
 * The outcome of a request: its response (subclasses) or the first exception met while setting up
 * or running its tasks; each exception is also reported to the request status manager.
 */
public abstract class IcCubeRequestReply {

    private final IcCubeRequest request;

    @Nullable
    private volatile Exception exception;

    protected IcCubeRequestReply(IcCubeRequest request) {
        this.request = request;
    }

    public IcCubeRequest getRequest() {
        return request;
    }

    public abstract boolean hasResponse();

    public abstract boolean isMdxOnError();

    public boolean hasErrors() {
        return exception != null;
    }

    @Nullable
    public Exception getException() {
        return exception;
    }

    public void reportRequestSetupSchedulingException(IcCubeRequestStatusManager statusManager, Exception exception) {
        onException(statusManager, "setup error", exception);
    }

    public void reportTaskException(IcCubeRequestStatusManager statusManager, Exception exception) {
        onException(statusManager, "task error", exception);
    }

    public void onRequestUnexpectedException(IcCubeRequestStatusManager statusManager, RuntimeException exception) {
        onException(statusManager, "unexpected error", exception);
    }

    private synchronized void onException(IcCubeRequestStatusManager statusManager, String what, Exception exception) {
        request.getLogger().error(request.getLoggerInfo() + " : " + what, exception);
        if (this.exception == null) {
            this.exception = exception;
        }
        statusManager.onRequestException(request.getClientUUID(), exception);
    }

    /**
     * Frees the response; subclasses holding one override it.
     */
    public void release() {
    }
}
