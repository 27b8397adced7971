package rallemex.iccube.request.status;

/**
 * Life-cycle of a request as shown in the request monitoring.
 */
public enum IcCubeRequestState {

    RECEIVED,
    PROCESSING_STARTED,
    PROCESSING_TASKS,
    CANCELLING,
    COMPLETED,
    COMPLETED_ON_MDX_ERROR,
    COMPLETED_ON_ERROR,
    COMPLETED_ON_CANCELLED,
    ;

    public boolean isCompleted() {
        return this == COMPLETED || this == COMPLETED_ON_MDX_ERROR || this == COMPLETED_ON_ERROR || this == COMPLETED_ON_CANCELLED;
    }

    public boolean isCancelled() {
        return this == COMPLETED_ON_CANCELLED;
    }
}
