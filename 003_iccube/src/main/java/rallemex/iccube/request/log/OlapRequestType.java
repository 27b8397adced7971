package rallemex.iccube.request.log;

/**
 * Entry point a request came through; its prefix starts the request id's text form.
 */
public enum OlapRequestType {

    GVI,
    GWT,
    XMLA,
    UX,
    UX_API,
    REST_API,
    PRT,
    AI,
    MCP,
    DOCS,
    HELP,
    UNKNOWN,
}
