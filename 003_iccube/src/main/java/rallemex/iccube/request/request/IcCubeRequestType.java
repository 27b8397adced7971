package rallemex.iccube.request.request;

/**
 * Requests that get a special treatment by the request processing (e.g. cancelling the others).
 */
public enum IcCubeRequestType {

    GVI_CANCEL_ACTIVE_REQUESTS,
    OTHER,
}
