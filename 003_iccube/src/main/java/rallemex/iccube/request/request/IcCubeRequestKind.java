package rallemex.iccube.request.request;

/**
 * What a request does, as shown (and filtered on) in the request monitor.
 */
public enum IcCubeRequestKind {

    LOAD,
    MDX,
    SQL,
    AI,
    MCP,
    OTHER,
}
