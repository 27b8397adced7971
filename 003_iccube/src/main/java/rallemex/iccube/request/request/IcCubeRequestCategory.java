package rallemex.iccube.request.request;

/**
 * The protocol / API a request came through.
 */
public enum IcCubeRequestCategory {

    GVI,
    GWT,
    XMLA,
    UX,
    AI,
    MCP,
    OTHER,
}
